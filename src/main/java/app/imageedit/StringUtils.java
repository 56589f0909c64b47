package app.imageedit;

/**
 * Small string helpers for asset and file names.
 */
public class StringUtils {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * prefix + index + suffix, e.g. ("light", 3, ".mov") gives "light3.mov".
     */
    public static String concat(String prefix, int index, String suffix) {
        return prefix + index + suffix;
    }
}
