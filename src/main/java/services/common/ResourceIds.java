/*
 * Holds fixed integer resource identifiers for one layout and one string, grouped in nested
 * classes.
 */
package services.common;

public final class ResourceIds {

    public static final class LayoutIds {
        public static final int layoutResId = 2131427338;
    }

    public static final class StringIds {
        public static final int stringResId;

        static {
            stringResId = 2131886236;
        }
    }
}
