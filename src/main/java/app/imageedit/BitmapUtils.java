package app.imageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the photo editor.
 */
public class BitmapUtils {
    /**
     * Frees the bitmap's pixels unless it is null or already recycled; returns null so a caller
     * can drop its reference in the same statement.
     */
    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Decodes a sticker image from the assets, or gives null when it can't be read.
     */
    public static Bitmap loadStickerBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
