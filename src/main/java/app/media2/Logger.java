package app.media2;

// Logging is disabled in this build, so every method does nothing.
public class Logger {

    public static final boolean DEBUG = false;
    public static final String TAG = "VMaker32";

    /**
     * Callers still build their message strings; only the output is skipped.
     */
    public static void logInfoTagged(String tag, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logDebugTagged(String tag, String message) {
    }
}
