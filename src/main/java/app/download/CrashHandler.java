package app.download;

/**
 * The default handler for uncaught exceptions: logs the crash, then lets the system handle it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	/**
	 * Taken when this class first loads, so getInstance must run before this is installed as the
	 * default; otherwise it would capture itself.
	 */
	private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.error("CrashHandler", android.util.Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (systemHandler != null) {
			systemHandler.uncaughtException(thread, ex);
		}
	}
}
