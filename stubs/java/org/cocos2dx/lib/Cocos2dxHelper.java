// Stand-in for the cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib): its GL thread is one daemon worker thread.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxHelper {
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	private Cocos2dxHelper() {
	}

	/** Runs the task on the GL thread, in the order given. */
	public static void runOnGLThread(final Runnable task) {
		sGLThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
