/*
 * Holds an int array of colors and one integer type. getType, getGradientType and getOrientation
 * all return that same field, so setting it changes all three.
 */
package com.bs.tech.hsticker2.text;

public class ColorItem {
    private int type;
    private int[] colors;

    public ColorItem(int type, int[] colors) {
        this.type = type;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getColors.
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public int getType() {
        return type;
    }

    /**
     * The gradient's direction: an index of GradientDrawable.Orientation (see data.ColorCatalog).
     */
    public int getGradientType() {
        return type;
    }

    public int getOrientation() {
        return type;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setType(int type) {
        this.type = type;
    }
}
