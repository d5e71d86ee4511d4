package com.norteren.ab;

import android.util.Log;

/**
 * Catches exceptions thrown in threads, and redirects output to Console.
 * Use like this:
 *	   Thread.currentThread().setUncaughtExceptionHandler(new TheExceptionHandler());
 */
public class TheExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Captured at construction, so the handler installed before this one still runs after the
	 * error is logged.
	 */
	private Thread.UncaughtExceptionHandler oldHandler;
	
	public TheExceptionHandler() {
		oldHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("TheExceptionHandler", "uncaught exception", e);
		// Console output happens before delegating, because the previous handler may end the
		// process.
		Console.getInstance(TheApplication.getAppContext()).output("Thread_" + t.getName(), e, "");
		if (oldHandler != null) {
			oldHandler.uncaughtException(t,e);
		}
	}
}
