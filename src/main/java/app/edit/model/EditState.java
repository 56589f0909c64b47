/*
 * Holds one snapshot of an image edit: a single GPUImage filter, a group of adjustment filters,
 * slider values for brightness, contrast, hue, tone, warmth, fade and vignette, and crop, rotation
 * and flip settings. createDefault builds a starting state whose adjustment group holds one
 * brightness filter at 0. copy builds a new state whose adjustment group has its own list, so
 * adding or removing filters in the copy leaves the source's list as it was. Crop rectangle, crop
 * position, rotation and flip are not passed through the constructor, setValues or copy, so a copy
 * starts with their field defaults.
 */
package app.edit.model;

import android.graphics.RectF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lưu trữ trạng thái chỉnh sửa ảnh
 */

public class EditState {
    /**
     * Slider defaults. The values 50 for the first four and 100 for warmth match the literals that
     * createDefault passes, and fade and vignette start at 0.
     */
    public static final int DEFAULT_BRIGHTNESS = 50;
    public static final int DEFAULT_CONTRAST = 50;
    public static final int DEFAULT_HUE = 50;
    public static final int DEFAULT_TONE = 50;
    public static final int DEFAULT_WARMTH = 100;
    public static final int DEFAULT_FADE = 0;
    public static final int DEFAULT_VIGNETTE = 0;
    public static final int DEFAULT_POSITION = 0;

    /**
     * Null in the state built by createDefault; copy shares the same filter object with the source
     * state.
     */
    public GPUImageFilter gpuFilter;
    /**
     * The list inside this group is rebuilt by copyAdjust, but the filter objects in it stay
     * shared with the state it was copied from.
     */
    public GPUImageFilterGroup gpuAdjust;
    public int cropPosition = DEFAULT_POSITION;
    public int filterPosition;
    public int brightness;
    public int contrast;
    public int fade;
    public int hue;
    public int tone;
    public int vignette;
    public int warmth;
    /**
     * Null means no crop has been set; copy never carries it over.
     */
    public RectF cropRect = null;
    /**
     * Stored exactly as given, so it may be negative or above 360; getRotation normalizes it on
     * read.
     */
    public float rotation = 0.0f;
    public boolean flipHorizontal = false;


    public EditState(GPUImageFilter gpuFilter, GPUImageFilterGroup gpuAdjust,
                     int filterPosition, int brightness, int contrast,
                     int hue, int tone, int warmth,
                     int fade, int vignette) {

        this.gpuFilter = gpuFilter;
        this.gpuAdjust = gpuAdjust;
        this.filterPosition = filterPosition;
        this.brightness = brightness;
        this.contrast = contrast;
        this.hue = hue;
        this.tone = tone;
        this.warmth = warmth;
        this.fade = fade;
        this.vignette = vignette;
    }

    /**
     * Overwrites the same ten fields the constructor sets and leaves crop, rotation and flip
     * untouched, so an existing instance can be reloaded in place.
     */
    public void setValues(GPUImageFilter gpuFilter, GPUImageFilterGroup gpuAdjust,
                          int filterPosition, int brightness, int contrast,
                          int hue, int tone, int warmth,
                          int fade, int vignette) {

        this.gpuFilter = gpuFilter;
        this.gpuAdjust = gpuAdjust;
        this.filterPosition = filterPosition;
        this.brightness = brightness;
        this.contrast = contrast;
        this.hue = hue;
        this.tone = tone;
        this.warmth = warmth;
        this.fade = fade;
        this.vignette = vignette;
    }


    /**
     * oldItem and its adjustment group must be non-null, or copyAdjust throws
     * NullPointerException.
     */
    public static EditState copy(EditState oldItem) {
        return new EditState(oldItem.getGpuFilter(), copyAdjust(oldItem.getGpuAdjust()),
                oldItem.getFilterPosition(), oldItem.getBrightness(), oldItem.getContrast(),
                oldItem.getHue(), oldItem.getTone(), oldItem.getWarmth(),
                oldItem.getFade(), oldItem.getVignette());
    }

    /**
     * The literal numbers equal the DEFAULT_ constants above; filterPosition is 0 and no single
     * filter is set.
     */
    public static EditState createDefault() {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageBrightnessFilter(0.f));
        GPUImageFilterGroup gpuAdjust = new GPUImageFilterGroup(filters);
        return new EditState(null, gpuAdjust, 0, 50, 50, 50, 50, 100, 0, 0);
    }

    /**
     * Builds a new group over a fresh ArrayList that holds the same filter objects; oldFilter must
     * not be null.
     */
    public static GPUImageFilterGroup copyAdjust(GPUImageFilterGroup oldFilter) {
        List<GPUImageFilter> filters = new ArrayList<>(oldFilter.getFilters());
        return new GPUImageFilterGroup(filters);
    }

    public void setFlipHorizontal(boolean state) {
        flipHorizontal = state;
    }

    public void setCropRect(RectF frameRect) {
        this.cropRect = frameRect;
    }

    /**
     * Adding 360 before taking the remainder maps angles from -360 upward into 0 to 359: -90 gives
     * 270 and 450 gives 90. Below -360 the result stays negative, for example -450 gives -90,
     * because Java's % keeps the sign of the dividend.
     */
    public float getRotation() {
        return (rotation + 360) % 360;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setGpuAdjust(GPUImageFilterGroup filterGroup) {
        gpuAdjust = filterGroup;
    }

    public void setGpuFilter(GPUImageFilter filter) {
        gpuFilter = filter;
    }

    public void setCropPosition(int cropPosition) {
        this.cropPosition = cropPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setFade(int fade) {
        this.fade = fade;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void setVignette(int vignette) {
        this.vignette = vignette;
    }

    public void setWarmth(int warmth) {
        this.warmth = warmth;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getFade() {
        return fade;
    }

    public int getHue() {
        return hue;
    }

    public int getTone() {
        return tone;
    }

    public int getVignette() {
        return vignette;
    }

    public int getWarmth() {
        return warmth;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public GPUImageFilterGroup getGpuAdjust() {
        return gpuAdjust;
    }

    public GPUImageFilter getGpuFilter() {
        return gpuFilter;
    }

    public int getCropPosition() {
        return cropPosition;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }
}
