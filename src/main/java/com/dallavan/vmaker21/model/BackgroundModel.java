/*
 * Parcelable value object for a slide background. It holds an RGBA color as floats plus a string
 * color, an image path and a blurred image path, a blur amount, a background type, an edit mode
 * and a storage flag; type and mode are stored as their enum ints. Each constructor fills the
 * fields for one kind of background. copy carries only type, the color fields and both paths. The
 * parcel carries every field except colorItem, so that field is lost when a model crosses a
 * parcel.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.gradient.ColorOption;

public class BackgroundModel implements Parcelable {

    private final String TAG = "BackgroundModel";
    private float red = 0.0f;
    private float green = 0.0f;
    private float blue = 0.0f;
    private float alpha = 0.0f;
    private int blur = 0;
    private String path = "";
    private String bluredPath = "";
    /**
     * Holds BackgroundType.value ints, so BG_COLOR is stored as -1 and a fresh model has 0,
     * BG_NONE.
     */
    private int type = BackgroundType.BG_NONE.getValue();
    private int editMode = EditMode.NOT_SELECTED.getValue();
    private String stringColor;
    private ColorOption colorItem;
    private boolean chooseFromUserStorage = false;

    public static final int EDIT_MODE_COUNT = 3;


    public BackgroundModel copy() {
        // Blur, editMode, colorItem and chooseFromUserStorage are not carried over, so the copy
        // has blur 0, NOT_SELECTED, a null colorItem and false.
        BackgroundModel model = new BackgroundModel(getBackgroundMode(), getRed(), getGreen(), getBlue(), getAlpha(),getStringColor());
        model.path = getPath();
        model.bluredPath = bluredPath;
        return model;
    }


    /**
     * Stored ints differ from ordinals: BG_COLOR is -1, BG_NONE 0, BG_IMAGE 1, BG_GRADIENT 2.
     * Using ordinal() instead of value would shift every stored type.
     */
    public enum BackgroundType {

        BG_COLOR(-1),

        BG_NONE(0),
        BG_IMAGE(1),
        BG_GRADIENT(2);

        public final int value;

        BackgroundType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the same result as value.getValue(); a null argument throws NullPointerException
         * at the switch.
         */
        public static int toValue(BackgroundType value) {
            switch (value) {
                case BG_NONE:
                    return BG_NONE.getValue();
                case BG_COLOR:
                    return BG_COLOR.getValue();
                case BG_IMAGE:
                    return BG_IMAGE.getValue();
                case BG_GRADIENT:
                    return BG_GRADIENT.getValue();
                default:
                    return BG_NONE.getValue();
            }
        }
    }

    public enum EditMode {
        NOT_SELECTED(0),
        SELECTED(1),
        BLUR(2),
        FINISH(3);

        public final int value;

        EditMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public BackgroundModel() {
    }

    public BackgroundModel(int type) {
        this.type = type;
    }


    /**
     * isKeydisplay is stored as chooseFromUserStorage.
     */
    public BackgroundModel(int type, boolean isKeydisplay) {
        this.type = type;
        this.chooseFromUserStorage = isKeydisplay;
    }

    public BackgroundModel(int type, float red, float green, float blue, float alpha, String stringColor) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.type = type;
        this.stringColor = stringColor;
    }

    /**
     * colorItem set here is not written by writeToParcel.
     */
    public BackgroundModel(int type, ColorOption colorItem) { this.type = type; this.colorItem = colorItem;
    }

    public BackgroundModel(int type, String path) {

        this.path = path;
        this.type = type;
    }
    /**
     * Reads in exactly the order writeToParcel writes: four floats, stringColor, blur, path,
     * bluredPath, type, editMode, then one byte. Changing one side alone misaligns every later
     * field.
     */
    public BackgroundModel(Parcel in) {
        red = in.readFloat();
        green = in.readFloat();
        blue = in.readFloat();
        alpha = in.readFloat();
        stringColor = in.readString();
        blur = in.readInt();
        path = in.readString();
        bluredPath = in.readString();
        type = in.readInt();
        editMode = in.readInt();
        chooseFromUserStorage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(red);
        dest.writeFloat(green);
        dest.writeFloat(blue);
        dest.writeFloat(alpha);
        dest.writeString(stringColor);
        dest.writeInt(blur);
        dest.writeString(path);
        dest.writeString(bluredPath);
        dest.writeInt(type);
        dest.writeInt(editMode);
        dest.writeByte((byte) (chooseFromUserStorage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackgroundModel> CREATOR = new Creator<BackgroundModel>() {
        @Override
        public BackgroundModel createFromParcel(Parcel in) {
            return new BackgroundModel(in);
        }

        @Override
        public BackgroundModel[] newArray(int size) {
            return new BackgroundModel[size];
        }
    };

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the same field as getType.
     */
    public int getBackgroundMode() {
        return type;
    }

    public float getBlue() {
        return blue;
    }

    public int getBlur() {
        return blur;
    }

    public ColorOption getColorItem() {
        return colorItem;
    }

    public int getEditMode() {
        return editMode;
    }

    public float getGreen() {
        return green;
    }

    public String getPath() {
        return path;
    }

    public float getRed() {
        return red;
    }

    public String getStringColor() {
        return stringColor;
    }

    public int getType() {
        return type;
    }

    public boolean isChooseFromUserStorage() {
        return chooseFromUserStorage;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Stores the enum's int, e.g. BG_GRADIENT becomes 2; setType takes a raw int without checking
     * it.
     */
    public void setBackgroundMode(BackgroundType backgroundMode) {
        this.type = backgroundMode.getValue();
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setBluredPath(String bluredPath) {
        this.bluredPath = bluredPath;
    }

    public void setColorItem(ColorOption colorItem) {
        this.colorItem = colorItem;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRed(float red) {
        this.red = red;
    }

    public void setStringColor(String stringColor) {
        this.stringColor = stringColor;
    }

    public void setType(int type) {
        this.type = type;
    }
}
