/*
 * Sets up a bounded executor with numbered thread names and a static execute helper; execute
 * starts a new plain Thread for each runnable and always returns true.
 */
package com.elneria.tfzniot.utils.linxin;

import android.support.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

	private static ThreadFactory sThreadFactory = new ThreadFactory() {

		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(@NonNull Runnable runnable) {
			return new Thread(runnable, "===boney_thread===#" + mCount.getAndIncrement());
		}
	};

	/**
	 * Three core threads, up to five in all, extra idle threads dropped after one second; with the
	 * 100-slot queue, threads beyond three start only once the queue is full.
	 */
	private static ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100),sThreadFactory);

	/**
	 * 在新线程中执行
	 */
	public static boolean execute(Runnable runnable) {
		new Thread(runnable).start();
		return true;
	}


}
