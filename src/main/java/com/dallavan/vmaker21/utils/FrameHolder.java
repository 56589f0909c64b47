/*
 * Builds the frame list once, with the application context, from the files found in the frames
 * asset folder. loadFrames builds a new list before it replaces the held contents under the lock.
 * getFrameList hands out the live list, and getFramesCopy hands out a separate list of copy()
 * results.
 */
package com.dallavan.vmaker21.utils;

import android.content.Context;

import com.dallavan.vmaker21.model.FrameModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media2.StorageUtils;

/**
 * The frames offered in the preview's frame tab, loaded once per process: first the "no frame"
 * entry (id 0), then one entry per file of the frames asset folder, which HomeActivity copies to
 * files/frames.
 */
public class FrameHolder {
    public static FrameHolder instance;
    public final Context context;
    public final List<FrameModel> frameList = new ArrayList<>();

    public FrameHolder(Context context) {
        this.context = context;
    }

    public static synchronized FrameHolder getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the holder does not hold on to an activity.
            instance = new FrameHolder(context.getApplicationContext());
            instance.loadFrames();
        }
        return instance;
    }

    public synchronized void loadFrames() {
        List<FrameModel> frames = new ArrayList<>();
        // Entry 0 is always the no-frame choice.
        frames.add(new FrameModel());
        String[] files = null;
        try {
            // If listing fails, files stays null and the list holds only the no-frame entry.
            files = context.getAssets().list(StorageUtils.FRAMES_FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null) {
            String dir = context.getFilesDir().getAbsolutePath() + File.separator + StorageUtils.FRAMES_FOLDER;
            for (int i = 0; i < files.length; i++) {
                // File i gets id i + 1, which matches its index in the list. For example, the
                // second file "b.png" gets id 2, the asset URL of frames/b.png, and the local path
                // files/frames/b.png.
                frames.add(new FrameModel(i + 1, StorageUtils.FRAMES_FOLDER, i + 1, false,
                        StorageUtils.ASSET_URL_PREFIX + StorageUtils.FRAMES_FOLDER + "/" + files[i], "",
                        "", dir + File.separator + files[i]));
            }
        }
        // The held list is replaced only after the whole new list is built.
        frameList.clear();
        frameList.addAll(frames);
    }

    /**
     * The held list itself.
     */
    public List<FrameModel> getFrameList() {
        return frameList;
    }

    public synchronized List<FrameModel> getFramesCopy() {
        List<FrameModel> copy = new ArrayList<>();
        for (FrameModel frame : frameList) {
            // Adding or removing entries in the returned list does not touch frameList.
            copy.add(frame.copy());
        }
        return copy;
    }
}
