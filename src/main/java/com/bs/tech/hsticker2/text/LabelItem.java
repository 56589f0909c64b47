/*
 * Holds a label bitmap together with its left and top position, text width and height, and an
 * alpha value. The constructor sets every field, and plain getters and setters read or replace
 * them one at a time.
 */
package com.bs.tech.hsticker2.text;

import android.graphics.Bitmap;

public class LabelItem {
    /**
     * Only the reference is held; this class never copies or recycles the bitmap.
     */
    private Bitmap bitmap;
    private int left;
    private int top;
    private int textWidth;
    private int textHeight;
    private int alpha;

    /**
     * Arguments are stored exactly as passed, with no range checks, so alpha and the sizes are not
     * clamped here.
     */
    public LabelItem(Bitmap bitmap, int left, int top, int textWidth, int textHeight, int alpha) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getTop() {
        return top;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
