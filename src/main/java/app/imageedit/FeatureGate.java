package app.imageedit;

/**
 * Lock on the editor's actions (reset, save, back). This version of the editor has no lock, so
 * both checks answer open.
 */
public class FeatureGate {
    private static final boolean LOCKED = false;

    public static boolean isLocked() {
        return LOCKED;
    }

    public static boolean isBlocked() {
        return LOCKED;
    }
}
