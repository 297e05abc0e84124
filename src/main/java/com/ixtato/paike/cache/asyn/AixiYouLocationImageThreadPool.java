package com.ixtato.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the memory cache and the SD card. One per process until destroyThreadPool.
 */
public final class AixiYouLocationImageThreadPool {
	private static final int THREADS = 2;
	private static AixiYouLocationImageThreadPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

	private AixiYouLocationImageThreadPool() {
	}

	public static synchronized AixiYouLocationImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouLocationImageThreadPool();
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
		synchronized (AixiYouLocationImageThreadPool.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
