package com.ixtato.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images. One per process until destroyThreadPool.
 */
public final class AixiYouNetImageThreadPool {
	private static final int THREADS = 3;
	private static AixiYouNetImageThreadPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

	private AixiYouNetImageThreadPool() {
	}

	public static synchronized AixiYouNetImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouNetImageThreadPool();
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
		synchronized (AixiYouNetImageThreadPool.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
