/*
 * Shares one fixed-size thread pool through static fields and a singleton whose execute submits
 * tasks to it, dropping them while the pool is null. getInstance rebuilds both objects when no
 * instance exists yet, when the pool was shut down, or when the requested size differs from
 * maxCount.
 */
package com.elneria.tfzniot.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetExecutorService {
	private static transient int maxCount = 3;

	static NetExecutorService instance;
	static ExecutorService pool;

	private NetExecutorService(int maxCapacity) {
		maxCount = maxCapacity;
		pool = Executors.newFixedThreadPool(maxCount);
	}

	public static NetExecutorService getInstance(int maxCapacity) {
		if (instance == null) {
			instance = new NetExecutorService(maxCapacity);
		} else {
			if (maxCount != maxCapacity || pool == null) {
				shutdown();
				instance = new NetExecutorService(maxCapacity);
			}
		}
		return instance;
	}

	public static NetExecutorService getInstance() {
		return getInstance(3);
	}

	public void execute(Runnable task) {
		if (pool != null) {
			pool.execute(task);
		}
	}

	public static void shutdown() {
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}
	}
}
