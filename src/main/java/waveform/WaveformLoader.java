/*
 * Every public load queues its work on one shared single-thread executor, so loads run one after
 * another in call order. A resource or Uri load first copies its stream into the cache directory
 * with copyToCache and then decodes that copy; a file load decodes the given path directly. decode
 * runs Amplituda, unboxes its amplitudes into an int array and posts that array through the shared
 * main-looper handler. Every failure is only logged under TAG.
 */
package waveform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.btech.amplituda.Amplituda;
import com.btech.amplituda.AmplitudaResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an audio file, raw resource or content Uri into DwWaveformSeekBar samples: Amplituda's
 * amplitudes, decoded on a background thread and handed to the callback on the main thread. A
 * resource or Uri is first copied to a file in the cache directory. On failure the callback is not
 * called.
 */
public final class WaveformLoader {
    public static final String TAG = "WaveformLoader";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(int[] samples);
    }

    private WaveformLoader() {
    }

    public static void loadFromFile(Context context, String path, Callback callback) {
        executor.execute(() -> decode(context, path, callback));
    }

    public static void loadFromResource(Context context, int resId, Callback callback) {
        executor.execute(() -> {
            try (InputStream in = context.getResources().openRawResource(resId)) {
                // The cache name carries the resource id, so each resource gets its own file, and
                // loading the same id again overwrites it.
                decode(context, copyToCache(context, in, "waveform_res_" + resId), callback);
            } catch (Exception e) {
                Log.w(TAG, "raw resource " + resId + ": " + e);
            }
        });
    }

    public static void loadFromUri(Context context, Uri uri, Callback callback) {
        executor.execute(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Throwing here sends a missing stream down the same logging path as any other
                // failure.
                if (in == null) {
                    throw new IOException("no stream");
                }
                // Every Uri shares one cache name, so each Uri load replaces the previous copy.
                decode(context, copyToCache(context, in, "waveform_uri"), callback);
            } catch (Exception e) {
                Log.w(TAG, uri + ": " + e);
            }
        });
    }

    private static String copyToCache(Context context, InputStream in, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file.getPath();
    }

    private static void decode(Context context, String path, Callback callback) {
        new Amplituda(context).processAudio(path, null).get(result -> {
            List<Integer> amplitudes = result.getAmplitudesAsList();
            // Example: amplitudes [3, 0, 7] become the array {3, 0, 7}, with the same length and
            // order.
            int[] samples = new int[amplitudes.size()];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = amplitudes.get(i);
            }
            // The samples reach the callback on the main thread, whatever thread Amplituda ran on.
            mainHandler.post(() -> callback.onLoaded(samples));
        }, e -> Log.w(TAG, path + ": " + e.getMessage()));
    }
}
