/*
 * Keeps one fixed-size thread pool in static fields behind a singleton wrapper whose execute
 * submits tasks to that pool. Once static shutdown clears the pool, execute drops tasks until
 * getInstance builds a new pool.
 */
package com.elneria.tfzniot.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutorService {
	private static transient int maxCount = 3;

	static HttpExecutorService instance;
	static ExecutorService pool;

	private HttpExecutorService(int maxCapacity) {
		maxCount = maxCapacity;
		pool = Executors.newFixedThreadPool(maxCount);
	}

	public static HttpExecutorService getInstance(int maxCapacity) {
		if (instance == null || pool == null) {
			instance = new HttpExecutorService(maxCapacity);
		} else {
			// A different size replaces the pool: after getInstance(), calling getInstance(5)
			// shuts down the 3-thread pool and builds a 5-thread one.
			if (maxCount != maxCapacity) {
				shutdown();
				instance = new HttpExecutorService(maxCapacity);
			}
		}
		return instance;
	}

	public static HttpExecutorService getInstance() {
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
