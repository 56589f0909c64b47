/*
 * An AsyncTask that decodes one image file on a worker thread with BitmapLoader, at a square
 * target size, and hands the result to a listener on the main thread along with the photo index it
 * was created with. A missing path or file gives a null bitmap. An OutOfMemoryError while decoding
 * is caught and reported through a flag, not thrown.
 */
package com.dallavan.vmaker21.custom.view.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

import app.media2.BitmapLoader;

public class LoadPhotoTask extends AsyncTask<Object, Void, Bitmap> {
    public static final String TAG = LoadPhotoTask.class.getSimpleName();
    public Context context;
    public LoadPhotoListener listener;
    public int photoIndex;
    /**
     * Written on the worker thread and read in onPostExecute; it is set only when decoding runs
     * out of memory.
     */
    public boolean outOfMemory;

    public LoadPhotoTask(Context context, int index) {
        this.context = context;
        photoIndex = index;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    // objects[0] is the file path, objects[1] the target size.
    @Override
    public Bitmap doInBackground(Object... objects) {
        String filePath = (String) objects[0];
        // A null path or a path to a file that does not exist returns null without decoding;
        // outOfMemory keeps its field default, so the listener sees a null bitmap with the flag
        // false.
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        } else {
            return null;
        }

        Bitmap bitmap = null;
        // objects[1] must be an Integer: the cast unboxes it, so any other type throws here. The
        // same value is used for width and height.
        int size = (int) objects[1];
        outOfMemory = false;

        try {
            bitmap = new BitmapLoader(context).loadBitmap(filePath, size, size);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            outOfMemory = true;
        }
        return bitmap;
    }

    // Hands the loaded bitmap to the listener.
    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null) {
            // The listener is set through setListener before the task runs; with none set, the
            // result is dropped.
            listener.onPhotoLoaded(photoIndex, bitmap, outOfMemory);
        }
    }

    public LoadPhotoTask setListener(LoadPhotoListener listener) {
        this.listener = listener;
        return this;
    }

    public interface LoadPhotoListener {
        void onPhotoLoaded(int index, Bitmap bitmap, boolean outOfMemory);
    }
}
