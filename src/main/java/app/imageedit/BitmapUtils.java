package app.imageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.media2.BitmapLoader;

public class BitmapUtils {

    /** Decodes a file sampled down to about w x h. */
    public static Bitmap decodeBitmap(String path, int w, int h) {
        return BitmapLoader.decodeSampledBitmap(path, w, h);
    }

    /** Decodes a sticker image from the assets; null when it can't be read. */
    public static Bitmap loadStickerBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null, so a caller can drop its reference in the same statement. */
    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }
}
