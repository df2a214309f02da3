/*
 * Runs submitted Runnables on one static fixed-size thread pool, held behind a lazily created
 * singleton. getInstance rebuilds the pool whenever the requested size differs from the current
 * one. execute may tear the pool down with shutdownNow and build a new one before queuing the new
 * task.
 */
package com.elneria.musiclogic;

import android.os.SystemClock;

import com.elneria.musiclogic.utils.Logg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutorService {
	final String TAG = "TaskExecutorService";
	final static int TIMEOUT = 20 * 1000;
	private static transient int maxCount = 1;
	static TaskExecutorService instance;
	static ExecutorService pool;
	static long lastTime = 0;
	static int count = 0;

	private TaskExecutorService(int pSize) {
		maxCount = pSize;
		pool = Executors.newFixedThreadPool(maxCount);
	}

	/**
	 * 默认单任务,线程池
	 *
	 * @param pSize
	 * @return
	 */
	public static TaskExecutorService getInstance(int pSize) {

		if (instance == null) {
			instance = new TaskExecutorService(pSize);
		} else if (maxCount != pSize) {
			// The old pool is stopped with shutdownNow, which interrupts its running tasks, before
			// the resized one is built.
			shutdown();
			instance = new TaskExecutorService(pSize);
		}

		return instance;
	}

	public static TaskExecutorService getInstance() {

		return getInstance(1);
	}

	public void execute(Runnable thread) {
		if (pool != null) {
			long time = SystemClock.elapsedRealtime();
			if (lastTime == 0) {
				count++;
			}
			// && binds tighter than ||. With lastTime at 0, the first call raises count to 1 and
			// queues normally. The second raises it to 2, so the pool is shut down, interrupting
			// the earlier task, count returns to 0, and a new pool takes the task.
			if (lastTime > 0 && time - lastTime > TIMEOUT || count > 1) {
				Logg.d(TAG, "The Thead was timeout , we need stop it !!! , lastTime = " + lastTime + " , count = " + count);
				pool.shutdownNow();
				Logg.d(TAG, "Shutdown success!");
				count = 0;
				instance = new TaskExecutorService(maxCount);
			}
			Logg.d(TAG, "add new task");
			pool.execute(thread);
		}
	}

	public static void shutdown() {
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
			instance = null;
		}
	}
}
