package com.ixtato.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes video thumbnails. One per process until destroyThreadPool.
 */
public final class AixiYouVideoImageThreadPool {
	private static final int THREADS = 1;
	private static AixiYouVideoImageThreadPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

	private AixiYouVideoImageThreadPool() {
	}

	public static synchronized AixiYouVideoImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouVideoImageThreadPool();
		}
		return instance;
	}

	public void addNewTask(AixiYouImageTask task) {
		executor.execute(task);
	}

	/**
	 * Stops the running tasks and drops the waiting ones; the next getInstance makes a new pool.
	 */
	public void destroyThreadPool() {
		executor.shutdownNow();
		synchronized (AixiYouVideoImageThreadPool.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
