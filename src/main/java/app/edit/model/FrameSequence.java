/*
 * Describes an animated sequence as a base path and a frame count, and reload fills frames with
 * one image path per frame, numbered from 1. After changing path or size through the setters, call
 * reload, since they leave frames unchanged.
 */
package app.edit.model;

import java.util.ArrayList;
import java.util.List;

public class FrameSequence {

    public String name;
    public String path;
    public int size;
    public List<String> frames = new ArrayList<>();

    public FrameSequence(String stickerName, String stickerPath, int stickerSize) {
        this.name = stickerName;
        this.path = stickerPath;
        this.size = stickerSize;
    }

    /**
     * Clears and refills the same list object, so a list obtained earlier from getFrames sees the
     * new paths; returns this for chaining.
     */
    public FrameSequence reload() {
        frames.clear();
        frames.addAll(buildPaths(path, size));
        return this;
    }

    /**
     * Appends the number and ".png" directly to path with no separator, so path "a/b_" with size 3
     * gives a/b_1.png, a/b_2.png and a/b_3.png; a size of 0 or less gives an empty list.
     */
    public final List<String> buildPaths(String path, int size) {
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            paths.add(path + i + ".png");
        }
        return paths;
    }

    // region GETTER

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public List<String> getFrames() {
        return frames;
    }
    // endregion

    // region SETTER

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFrames(List<String> mStickerList) {
        this.frames = mStickerList;
    }
    // endregion
}
