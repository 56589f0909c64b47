/*
 * Holds one aspect ratio option as a type string, a display name, and the width and height parts
 * of the ratio as floats. The no-argument constructor leaves both strings null and both parts 0.
 */
package app.model;

public class AspectRatio {
    public String name;
    public float ratioWidth;
    public float ratioHeight;
    public String type;

    /**
     * Mind the argument order: type comes before name, and width before height.
     */
    public AspectRatio(String type,String name, float ratioWidth, float ratioHeight) {
        this.name = name;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.type = type;
    }

    public AspectRatio() {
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

    public String getType() {
        return type;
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

    public void setType(String type) {
        this.type = type;
    }
}
