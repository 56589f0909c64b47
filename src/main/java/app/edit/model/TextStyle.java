/*
 * Holds the look of a text item: text, background and shadow colours, text and background
 * opacities, a shadow radius, a font index, an alignment that starts centred, and normal, bold,
 * italic and underline flags. setStyleValues replaces the six colour, opacity and radius values in
 * one call, while font, alignment and the flags change through their own setters. withFont sets
 * the font and returns the same object for chaining. All fields are public and are stored without
 * range checks.
 */
package app.edit.model;

import android.text.Layout;

/**
 * Lưu thuộc tính style cho text
 */

public class TextStyle {
    /**
     * Defaults used to initialise the fields below.
     */
    public static final int DEFAULT_TEXT_COLOR = 0;
    public static final int DEFAULT_BACKGROUND_COLOR = -1;
    public static final int DEFAULT_SHADOW_COLOR = -1;
    public static final int DEFAULT_TEXT_OPACITY = 255;
    public static final int DEFAULT_BACKGROUND_OPACITY = 127;
    public static final int DEFAULT_SHADOW_RADIUS = 1;

    /**
     * Because each field starts from its constant, a new TextStyle already equals the default
     * style without any setter call.
     */
    public int textColor = DEFAULT_TEXT_COLOR;
    public int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    public int shadowColor = DEFAULT_SHADOW_COLOR;
    public int textOpacity = DEFAULT_TEXT_OPACITY;
    public int backgroundOpacity = DEFAULT_BACKGROUND_OPACITY;
    public int shadowRadius = DEFAULT_SHADOW_RADIUS;
    /**
     * Font as an integer index, 0 by default; both setFont and withFont write it.
     */
    public int font = 0;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * The four style flags are independent booleans; nothing here clears normal when bold or
     * italic is set, so callers decide how they combine.
     */
    public boolean normal = true;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;

    /**
     * Changes only the colour, opacity and shadow radius values; font, alignment and the style
     * flags keep their current values.
     */
    public void setStyleValues(int textColor, int backgroundColor,
                               int shadowColor, int textOpacity,
                               int backgroundOpacity, int shadowRadius) {

        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.shadowColor = shadowColor;
        this.textOpacity = textOpacity;
        this.backgroundOpacity = backgroundOpacity;
        this.shadowRadius = shadowRadius;
    }

    // region GETTER

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public int getTextOpacity() {
        return textOpacity;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFont() {
        return font;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isNormal() {
        return normal;
    }

    @SuppressWarnings("unused")
    public boolean isUnderline() {
        return underline;
    }
    // endregion

    // region SETTER
    @SuppressWarnings("unused")
    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundOpacity(int backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public void setTextOpacity(int textOpacity) {
        this.textOpacity = textOpacity;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /**
     * Same effect as setFont, but returns this so it can be chained, e.g. new
     * TextStyle().withFont(2).
     */
    public TextStyle withFont(int position) {
        this.font = position;
        return this;
    }

    @SuppressWarnings("unused")
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
    // endregion
}
