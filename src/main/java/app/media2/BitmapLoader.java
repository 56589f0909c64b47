/*
 * Decodes image files into bitmaps sized for a target area, downsampling by a power-of-two sample
 * size and turning the image by the angle in its EXIF orientation tag. loadBitmap is the entry
 * point and chains the rest in order. It stores the EXIF angle in the rotation field, lets
 * computeTargetSize fit the image's aspect ratio inside the requested box, then passes the fitted
 * size to the static decodeSampledBitmap. decodeStreamBitmap is a second decoding path that reads
 * the rotation field, so it uses the angle from the last loadBitmap call, or 0 if there was none.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapLoader {
    public final Context context;
    /**
     * Degrees of rotation, set only by loadBitmap and read only by decodeStreamBitmap.
     */
    public float rotation;
    /**
     * Fitted size written by computeTargetSize; one of the two keeps the requested value and the
     * other is shrunk to match the image's aspect ratio.
     */
    public int scaledHeight;
    public int scaledWidth;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Doubles the sample size while both halved dimensions still reach the request. For example, a
     * 4000x3000 image with a 1000x750 request gives 2000x1500 halves: 2 passes, 4 passes (1000 and
     * 750 still reach it), and 8 fails, so it returns 4, which decodes to 1000x750. It returns 1
     * when the image is already no larger than the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        int rotate = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            String attribute = new ExifInterface(pathName).getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag counts as orientation 1 (upright). A non-numeric tag becomes 0, which
            // gets no rotation below but takes the second branch of the sample-size choice.
            int orientation = 1;
            if (attribute != null) {
                try {
                    orientation = Integer.parseInt(attribute);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            }
            // For orientations 1 and 3 the sample size targets reqWidth x reqHeight. For all
            // others it targets a reqWidth x reqWidth square.
            options.inSampleSize = (orientation == 1 || orientation == 3) ? calculateInSampleSize(options, reqWidth, reqHeight) : calculateInSampleSize(options, reqWidth, reqWidth);
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
            // If the file cannot be decoded, a fixed path is decoded with the same options. If
            // that also yields null, getWidth throws and the catch returns null.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile("/data/user/0/com.example.videomaker/files/images/blank.png", options);
            }
            // Only orientations 3, 6 and 8 rotate (180, 90 and 270 degrees). Every other value
            // leaves rotate at 0.
            switch (orientation) {
                case 3:
                    rotate = 180;
                    break;
                case 6:
                    rotate = 90;
                    break;
                case 8:
                    rotate = 270;
                    break;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // These factors stretch the sampled bitmap to exactly reqWidth x reqHeight before
            // rotating, so aspect ratio is kept only if the caller passes a fitted size, as
            // loadBitmap does.
            float scaleWidth = ((float) reqWidth) / ((float) width);
            float scaleHeight = ((float) reqHeight) / ((float) height);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Rotation pivots on the bitmap centre and runs after the scale, and createBitmap
            // filters the result.
            matrix.postRotate((float) rotate, ((float) width) / 2.0f, ((float) height) / 2.0f);
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // After a 90 or 270 degree turn the sides swap. For example, a 1080x810 request
            // rotated by 90 gives 810x1080, and since 810 < 1080 it is rescaled to 1080x810.
            return bitmap2.getWidth() < reqWidth ? Bitmap.createScaledBitmap(bitmap2, reqWidth, reqHeight, true) : bitmap2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fits the image's aspect ratio inside the request using only its bounds. For example, a
     * 4000x3000 image (ratio 1.333) into 1080x1920 (ratio 0.5625) takes the first branch:
     * zoomScaleY = 0.5625 / 1.333 ≈ 0.422, so the result is 1080 wide by 810 tall.
     */
    public final void computeTargetSize(String staticImage, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(staticImage, options);
        float ratioImage = ((float) options.outWidth) / ((float) options.outHeight);
        float ratioTarget = ((float) reqWidth) / ((float) reqHeight);

        float zoomScaleY = 1f;
        float zoomScaleX = 1f;
        // A relatively wider image keeps the full width and shrinks the height. A relatively
        // taller one keeps the height and shrinks the width.
        if (ratioImage > ratioTarget) {
            zoomScaleY = ratioTarget / ratioImage;
        } else {
            zoomScaleX = ratioImage / ratioTarget;
        }
        this.scaledHeight = (int) (((float) reqHeight) * zoomScaleY);
        this.scaledWidth = (int) (((float) reqWidth) * zoomScaleX);
    }

    /**
     * The order matters: rotation and the scaled size must be set before decodeSampledBitmap reads
     * scaledWidth and scaledHeight.
     */
    public Bitmap loadBitmap(String staticImage, int reqWidth, int reqHeight) {
        this.rotation = getExifRotation(staticImage);
        computeTargetSize(staticImage, reqWidth, reqHeight);
        return decodeSampledBitmap(staticImage, this.scaledWidth, this.scaledHeight);
    }

    /**
     * Maps EXIF orientation 6, 3 and 8 to 90, 180 and 270 degrees and anything else to 0. An
     * IOException also yields 0, and the field is not updated.
     */
    public final float getExifRotation(String staticImage) {
        float rotation = 0.0f;
        try {
            int orientation = new ExifInterface(staticImage).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (orientation == 6) {
                rotation = 90.0f;
            } else if (orientation == 3) {
                rotation = 180.0f;
            } else if (orientation == 8) {
                rotation = 270.0f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Only the width decides the sample size. The final matrix then stretches both axes to
     * imageWidth x imageHeight and applies the stored rotation.
     */
    public final Bitmap decodeStreamBitmap(String staticImage, int imageWidth, int imageHeight) {
        BitmapFactory.Options opts;
        int scale;
        try {
            opts = new BitmapFactory.Options();
            scale = 1;
            opts.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(staticImage);
            try {
                BitmapFactory.decodeStream(boundsStream, null, opts);
            } finally {
                boundsStream.close();
            }
            int OutW = opts.outWidth;
            int OutH = opts.outHeight;
            // Halves the width until half of it would no longer exceed imageWidth. For example, a
            // width of 4000 with imageWidth 1080 halves once to 2000 with scale 2, then stops
            // because 1000 <= 1080.
            while (true) {
                int i = OutW / 2;
                if (i <= imageWidth) {
                    break;
                }
                OutW = i;
                OutH /= 2;
                scale *= 2;
            }
            // The ratios use the integer-halved bounds, not the decoded bitmap's own size.
            float Ratio_x = ((float) imageWidth) / ((float) OutW);
            float Ratio_y = ((float) imageHeight) / ((float) OutH);
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inSampleSize = scale;
            // Turning off density scaling means the decoded size depends only on inSampleSize.
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm;
            FileInputStream decodeStream = new FileInputStream(staticImage);
            try {
                bm = BitmapFactory.decodeStream(decodeStream, null, opts);
            } finally {
                decodeStream.close();
            }
            if (bm == null) {
                return null;
            }
            Matrix m = new Matrix();
            m.postScale(Ratio_x, Ratio_y);
            m.postRotate(this.rotation);
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (IOException e) {
            return null;
        }
    }
}
