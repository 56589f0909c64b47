/*
 * Null-safe equality: identical references, including two nulls, are equal, and a null first
 * argument equals only null.
 */
package app.measurement;

public final class ObjectUtils {
    public static boolean areEqual(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null) {
            return false;
        }
        return first.equals(second);
    }
}
