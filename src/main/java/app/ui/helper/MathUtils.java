/*
 * Computes floor(d * d2 + d3) as a double; for example 2.5, 3 and 0.4 give floor(7.9) = 7.0.
 */
package app.ui.helper;

public final class  MathUtils {
    public static double multiplyAddFloor(double d, double d2, double d3) {
        return Math.floor((d * d2) + d3);
    }
}
