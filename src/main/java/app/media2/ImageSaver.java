package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes a cropped image to the crop folder off the main thread, then tells the listener its
 * path on the main thread.
 */
public class ImageSaver {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void saveBitmap(Context context, Bitmap bitmap, SaveListener listener) {
        String path = StorageUtils.getIvCropFile("crop_" + System.currentTimeMillis() + ".png", context);
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            StorageUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
            handler.post(() -> listener.onSaved(path));
        });
    }

    public interface SaveListener {
        void onSaved(String path);
    }
}
