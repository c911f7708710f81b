/*
 * On construction, installs itself as the process default uncaught-exception handler. On a crash
 * it reports the root cause when that cause is an Exception, then hands the original throwable to
 * the previously installed handler.
 */
package com.alnonia.tracker;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		Throwable exception = ex;
		// Walks to the innermost cause; an Error at the root is not reported.
		while (exception.getCause() != null)
			exception = exception.getCause();
		if (exception instanceof Exception) {
			AlnoniaWebDissector.getInstance().sendException(null, (Exception) exception, 0);
		}
		// Forwarding keeps the platform's normal crash behavior after reporting.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
