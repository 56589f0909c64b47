package app.media2;

import android.os.SystemClock;

/**
 * Drops a tap that comes too soon after the last accepted one, app-wide, so one double tap
 * doesn't open a screen or start a job twice.
 */
public class ClickGuard {
    public static final long DEFAULT_INTERVAL_MS = 500L;
    public static long lastClickTime = 0L;

    public static boolean isDoubleClick() {
        return isDoubleClick(DEFAULT_INTERVAL_MS);
    }

    /**
     * True when the last accepted tap was less than intervalMs ago; otherwise this tap is
     * accepted and remembered.
     */
    public static boolean isDoubleClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
