/*
 * Describes one sticker placed on a video: an id, a position given as x and y ratios, rotation,
 * scale, pixel size, layer and index, a type string, and a start and end time in seconds. Plain
 * getters and setters expose the fields. copy() rebuilds an equal instance through the full
 * constructor. The nested ImageFormat enum maps its three formats to lowercase file extensions.
 */
package com.dallavan.vmaker21.model;

public class StickerModel {
    public enum ImageFormat {
        PNG, JPG, GIF;

        /**
         * Compares type against each constant in turn; because an enum cannot be subclassed, E is
         * ImageFormat itself. JPG gives "jpg", while a null argument matches nothing and yields
         * the empty string.
         */
        public static <E extends ImageFormat> String getExtension(E type) {
            String extension = "";

            if (ImageFormat.PNG.equals(type)) {
                extension = "png";
            } else if (ImageFormat.JPG.equals(type)) {
                extension = "jpg";
            } else if (ImageFormat.GIF.equals(type)) {
                extension = "gif";
            }

            return extension;
        }
    }

    private long idSticker;
    private String path;
    private String type;
    private float xRatio;
    private float yRatio;
    private float degree;
    private float scale;
    /**
     * Start and end of the sticker's display span. They are set through the sSecond and eSecond
     * constructor parameters and exposed as getStartSecond and getEndSecond.
     */
    private long ss;
    private long es;
    private int height;
    private int width;
    private int indx;
    private int layer;

    public StickerModel() {
    }

    /**
     * Parameter order differs from field order: index comes second, layer fourth, the two times
     * before the ratios, and scale last. Callers such as copy() must follow this list exactly.
     */
    public StickerModel(long idSticker, int index, String path, int layer, float degree, String type, long sSecond, long eSecond, float xRatio, float yRatio, int width, int height, float scale) {
        this.idSticker = idSticker;
        this.indx = index;
        this.path = path;

        this.layer = layer;

        this.degree = degree;

        this.type = type;

        this.ss = sSecond;
        this.es = eSecond;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }


    public float getDegree() {
        return degree;
    }

    public int getHeight() {
        return this.height;
    }

    public long getIdSticker() {
        return idSticker;
    }

    public int getIndex() {
        return this.indx;
    }

    public int getLayer() {
        return this.layer;
    }

    public String getPath() {
        return this.path;
    }

    public float getScale() {
        return scale;
    }

    public String getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public long getEndSecond() {
        return this.es;
    }

    public long getStartSecond() {
        return this.ss;
    }

    public float getXRatio() {
        return this.xRatio;
    }

    public float getYRatio() {
        return this.yRatio;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIdSticker(long idSticker) {
        this.idSticker = idSticker;
    }

    public void setIndex(int index) {
        this.indx = index;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEndSecond(long eSecond) {
        this.es = eSecond;
    }

    public void setStartSecond(long sSecond) {
        this.ss = sSecond;
    }

    public void setXRatio(float xRatio) {
        this.xRatio = xRatio;
    }

    public void setYRatio(float yRatio) {
        this.yRatio = yRatio;
    }

    /**
     * Every field is a primitive or an immutable String, so the new instance shares no mutable
     * state with this one.
     */
    public StickerModel copy() {
        StickerModel stickerModel = new StickerModel(
                this.idSticker,
                this.indx,
                this.path,
                this.layer,
                this.degree,
                this.type,
                this.ss,
                this.es,
                this.xRatio,
                this.yRatio,
                this.width,
                this.height,
                this.scale
        );

        return stickerModel;
    }
}
