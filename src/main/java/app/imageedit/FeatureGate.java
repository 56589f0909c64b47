package app.imageedit;

import app.media2.ClickGuard;

/**
 * Timed guard on the editor's actions (reset, save, back): a check within ClickGuard's interval
 * after the last accepted one answers true; otherwise this one is accepted and remembered.
 */
public class FeatureGate {

    public static boolean isLocked() {
        return ClickGuard.isDoubleClick();
    }

    public static boolean isBlocked() {
        return ClickGuard.isDoubleClick();
    }
}
