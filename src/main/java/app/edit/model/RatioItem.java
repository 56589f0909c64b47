/*
 * Describes one aspect-ratio choice: a display name, the width and height parts of the ratio, two
 * integer image ids for dark and light display, and a vip flag that starts false. Values are
 * stored as given, with no checks.
 */
package app.edit.model;

/**
 * Lưu thông tin của tỉ lệ ảnh.
 * Lưu ảnh đại diện (resource id) của nó.
 */

public class RatioItem {
    public String name;
    public float ratioWidth;
    public float ratioHeight;
    public int avatarLight;
    public int avatarDark;
    public boolean vip = false;

    /**
     * Leaves both image ids at 0.
     */
    public RatioItem(String name, float ratioWidth, float ratioHeight) {
        this.name = name;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }

    /**
     * The dark id comes before the light id in the parameters, which is the reverse of the order
     * the fields are declared in.
     */
    public RatioItem(String name, float ratioWidth, float ratioHeight, int avatarDark, int avatarLight) {
        this.name = name;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.avatarDark = avatarDark;
        this.avatarLight = avatarLight;
    }

    public String getName() {
        return name;
    }

    public float getRatioHeight() {
        return ratioHeight;
    }

    public float getRatioWidth() {
        return ratioWidth;
    }

    public int getAvatarDark() {
        return avatarDark;
    }

    public int getAvatarLight() {
        return avatarLight;
    }

    public boolean isVip() {
        return vip;
    }

    public void setAvatarDark(int dark) {
        this.avatarDark = dark;
    }

    public void setAvatarLight(int light) {
        this.avatarLight = light;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatioHeight(float ratioHeight) {
        this.ratioHeight = ratioHeight;
    }

    public void setRatioWidth(float ratioWidth) {
        this.ratioWidth = ratioWidth;
    }

    /**
     * Returns this so the flag can be set in the same expression that builds the item, e.g. new
     * RatioItem(...).setVip(true).
     */
    public RatioItem setVip(boolean isVip) {
        this.vip = isVip;
        return this;
    }
}
