package app.imageedit;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** prefix + index + suffix, as used for asset and file names. */
    public static String buildName(String prefix, int index, String suffix) {
        return prefix + index + suffix;
    }

    public static String concat(String prefix, int index, String suffix) {
        return buildName(prefix, index, suffix);
    }
}
