/*
 * Runs each GLPostRequest on a cached thread pool, so doAsync returns at once and the request's
 * hooks fire on a pool thread.
 */
package com.nornetia.gameplus.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** 在工作线程执行请求，结果在该线程回调 */
	public static void doAsync(final GLPostRequest request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				request.execute();
			}
		});
	}
}
