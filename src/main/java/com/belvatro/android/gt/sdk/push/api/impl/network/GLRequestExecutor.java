/*
 * Runs each GLRequest's execute on a shared cached thread pool, which creates threads as needed
 * and reuses idle ones, keeping network work off the caller.
 */
package com.belvatro.android.gt.sdk.push.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** 在工作线程执行请求，结果在主线程回调 */
	public static void doAsync(final GLRequest request) {
		executor.execute(new Runnable() {
			public void run() {
				request.execute();
			}
		});
	}
}
