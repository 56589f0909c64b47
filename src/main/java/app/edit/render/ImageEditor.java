/*
 * Wraps a GPUImage-based GL renderer so an app can show, filter, load and save bitmaps. The
 * constructor checks for OpenGL ES 2.0 and creates a renderer with a plain GPUImageFilter.
 * setGlView attaches that renderer to a GLSurfaceView that redraws only on request, and setFilter,
 * setBitmap and the clear methods change renderer state and then ask for a redraw. Loaders decode
 * an image on a background thread, downsample it toward the render size, rotate it by its stored
 * orientation, scale or crop it for the scale type, and pass it to setBitmap. Saving renders the
 * bitmap offscreen through the current filter and writes a PNG under the public Pictures folder.
 */
package app.edit.render;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

@SuppressWarnings("unused")
public class ImageEditor {

    /**
     * CENTER_INSIDE fits the whole image inside the render size; CENTER_CROP fills the render size
     * and trims the overflow, as computeScaledSize and scaleToFit show.
     */
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    // region FIELD
    public final Context context;
    public final GlRenderer renderer;
    public GPUImageFilter filter;
    /**
     * Last image given to setBitmap. renderCurrent and saveCurrent use it, and renderBitmap loads
     * it back into the preview after an offscreen pass.
     */
    public Bitmap bitmap;
    public ScaleType scaleType = ScaleType.CENTER_INSIDE;
    public GLSurfaceView glView;

    // endregion

    // region CONSTRUCT

    /**
     * Tạo va khởi tạo một ImageEditor
     *
     * @param context Cần có context (ví dụ: Activity này) để lấy được ActivityManager từ hệ thống
     */
    public ImageEditor(Context context) {
        // Throws before any field is set, so no editor can be built on a device without GLES 2.0.
        if (!supportsGles2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        this.context = context;
        this.filter = new GPUImageFilter(); // Mặc định không dùng filter nào.
        // The renderer keeps its own reference to the filter, so filter and renderer must be
        // updated together, as setFilter does.
        this.renderer = new GlRenderer(filter);
    }
    // endregion

    // region PUBLIC METHOD

    /**
     * Gắn GLSurfaceView hiển thị cho ImageEditor.
     *
     * @param glView      giao diện cho ImageEditor.
     * @param transparent có dùng ảnh có xử lý nền trong suốt chưa
     */
    public void setGlView(GLSurfaceView glView, Boolean transparent) {
        // GLSurfaceView accepts the client version and the config chooser only before setRenderer,
        // which is why they come first here. The transparent branch asks for an 8-bit alpha
        // channel and a 16-bit depth buffer and puts the view on top, so transparent pixels show
        // what lies beneath. transparent is a Boolean, so passing null throws when it is unboxed.
        this.glView = glView;
        this.glView.setEGLContextClientVersion(2);
        if (transparent) {
            this.glView.setZOrderOnTop(true);
            this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        this.glView.setRenderer(renderer);
        // Frames are drawn only when requestRender is called, so each state change below ends with
        // a render request.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.glView.requestRender();
    }

    /**
     * Bắt ImageEditor dùng filter mới
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        this.renderer.setFilter(filter);
        this.requestRender();
    }

    /**
     * Render lai khung hình
     */
    public void requestRender() {
        // Before setGlView there is no view, and changes are only stored in the renderer.
        if (glView != null) {
            glView.requestRender();
        }
    }

    /**
     * The current image is dropped and the bitmap forgotten, because loaders size and crop images
     * for the scale type in effect when they decode; the caller must load the image again.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        this.renderer.setScaleType(scaleType);
        this.renderer.deleteImage();
        this.bitmap = null;
        requestRender();
    }

    public void setBitmap(Bitmap bitmap) {
        updateBitmap(bitmap, false);
        this.bitmap = bitmap;
    }

    /**
     * Pushes a bitmap to the renderer without storing it in the bitmap field, so renderCurrent and
     * saveCurrent keep using the last image given to setBitmap.
     */
    public final void updateBitmap(Bitmap bitmap, boolean reset) {
        this.renderer.setImageBitmap(bitmap, reset);
        this.requestRender();
    }


    public void setCamera(Camera camera) {
        setCameraOrientation(camera, 0, false, false);
    }

    public void setCameraOrientation(Camera camera, int degrees, boolean flipHorizontal,
                                     boolean flipVertical) {
        // Switches to continuous rendering because camera frames need redraws without
        // requestRender calls. setGlView must have been called first, or glView is null. Degrees
        // other than 90, 180 or 270, such as 45, fall back to NORMAL.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        attachCamera(camera);
        Rotation rotation = Rotation.NORMAL;
        switch (degrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }
        this.renderer.setRotationCamera(rotation, flipHorizontal, flipVertical);
    }

    /**
     * Xoá sạch hình ảnh hiện tại
     */
    public void clearPreview() {
        this.renderer.deleteImage();
        this.bitmap = null;
        requestRender();
    }

    public void resetFilter() {
        // Releases the filter's resources and drops the image, but keeps the same filter set and
        // does not request a redraw.
        this.filter.destroy();
        this.renderer.deleteImage();
    }

    /**
     * Lưu hình ảnh vào thư mục
     * Lấy về đường dẫn vừa lưu vào listener
     */

    public void saveBitmap(Bitmap bitmap, String folderName,
                           String fileName, UriCallback listener) {
        // Returns at once; the render and the file write run later in SaveTask on a background
        // thread.
        new SaveTask(bitmap, folderName, fileName, listener).execute();
    }

    public void saveCurrent(String folderName, String fileName, UriCallback listener) {
        // Uses the last bitmap given to setBitmap. If there is none, renderBitmap returns null,
        // nothing is written and the listener is never called.
        saveBitmap(bitmap, folderName, fileName, listener);
    }


    /**
     * Tải bitmap từ Uri
     */
    public void loadFromUri(Uri uri) {
        new UriBitmapLoader(this, uri).execute();
    }

    /**
     * Tải bitmap từ File
     */
    public void loadFromFile(File file) {
        new FileBitmapLoader(this, file).execute();
    }

    public Bitmap renderCurrent() {
        return renderBitmap(bitmap);
    }


    /**
     * Renders src through the current filter into an offscreen buffer of the same size. When a
     * view is attached, it first queues a task on the GL thread that destroys the filter, so the
     * filter's GL state from the view's context is released before the filter is reused in the
     * offscreen context. Afterwards the filter and the stored bitmap go back to the preview
     * renderer and a redraw is requested.
     */
    public Bitmap renderBitmap(final Bitmap src) {
        if (glView != null) {
            this.renderer.deleteImage();
            final Semaphore semaphore = new Semaphore(0);
            this.renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    filter.destroy();
                    semaphore.release();
                }
            });
            requestRender();
            try {
                // Blocks until the queued destroy has run on the GL thread, so calling this on
                // that thread would never return. If the wait is interrupted, the method continues
                // without waiting.
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        GlRenderer glRenderer = new GlRenderer(filter);
        // The offscreen pass copies the preview's horizontal flip, always flips vertically and
        // uses no rotation.
        glRenderer.setRotation(Rotation.NORMAL, this.renderer.isFlippedHorizontally(), true);
        glRenderer.scaleType = scaleType;
        // A null or recycled source returns null here, before any offscreen buffer is created.
        if (src == null || src.isRecycled()) {
            return null;
        }
        PixelBuffer offscreenRender = new PixelBuffer(src.getWidth(), src.getHeight());

        offscreenRender.setRenderer(glRenderer);
        glRenderer.setImageBitmap(src, false);
        // getBitmap draws a frame with glRenderer and reads it back. The filter, the image and the
        // buffer are then released.
        Bitmap result = offscreenRender.getBitmap();
        filter.destroy();
        glRenderer.deleteImage();
        offscreenRender.destroy();

        // Hands the same filter back to the preview renderer so the preview draws with it again
        // after it was destroyed above.
        this.renderer.setFilter(this.filter);
        if (this.bitmap != null) {
            this.renderer.setImageBitmap(this.bitmap, false);
        }
        requestRender();
        return result;
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public interface UriCallback {
        void onUriReady(Uri uri);
    }


    /**
     * Renders src once through filter offscreen and passes the result to callback synchronously,
     * before releasing GL resources. A null filter, or a null or recycled src, returns without
     * calling callback. The filter is destroyed afterwards.
     */
    public static void applyFilter(final Bitmap src, final GPUImageFilter filter, final Callback<Bitmap> callback) {
        if (filter == null) {
            return;
        }
        if (src == null || src.isRecycled()) {
            return;
        }

        GlRenderer glRenderer = new GlRenderer(filter);
        glRenderer.setImageBitmap(src, false);
        PixelBuffer offscreenRender = new PixelBuffer(src.getWidth(), src.getHeight());
        offscreenRender.setRenderer(glRenderer);

        Bitmap result = offscreenRender.getBitmap();
        callback.onResult(result);

        filter.destroy();
        glRenderer.deleteImage();
        offscreenRender.destroy();
    }

    /**
     * Renders src once per filter in list order, each pass starting from the original image rather
     * than the previous result, and calls callback once per filter; for example, three filters
     * give three callbacks. An empty list returns without a callback. src must be a live bitmap.
     */
    public static void applyFilterChain(final Bitmap src, List<GPUImageFilter> filters, final Callback<Bitmap> callback) {
        if (filters.isEmpty()) {
            return;
        }
        // Built with the first filter so the renderer has one during setup; the loop then sets
        // each filter in turn, including the first one again.
        GlRenderer glRenderer = new GlRenderer(filters.get(0));
        glRenderer.setImageBitmap(src, false);
        PixelBuffer offscreenRender = new PixelBuffer(src.getWidth(), src.getHeight());
        offscreenRender.setRenderer(glRenderer);
        for (GPUImageFilter filter : filters) {
            glRenderer.setFilter(filter);
            Bitmap result = offscreenRender.getBitmap();
            callback.onResult(result);
            filter.destroy();
        }
        glRenderer.deleteImage();
        offscreenRender.destroy();
    }

    public GlRenderer getRendererInstance() {
        return renderer;
    }
    // endregion

    // region HELPER

    /**
     * Gán camera vào renderer
     * Chỉ hoạt dộng được đối với API>= 11
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void attachCamera(Camera camera) {
        this.renderer.setUpSurfaceTexture(camera);
    }

    /**
     * Kiếm tra trên điện thoại có hỗ trợ OpenGLES 2.0
     * Cần truyền vào một context (ví dụ: một Activity)
     */

    public final boolean supportsGles2(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0.
        return (activityManager.getDeviceConfigurationInfo()).reqGlEsVersion >= 0x20000;
    }

    public final int getRenderWidth() {
        // Uses the renderer's frame width once the surface has a size, then the stored bitmap's
        // width, then the default display width.
        return (renderer != null && renderer.getFrameWidth() != 0) ? renderer.getFrameWidth()
                : ((bitmap != null) ? bitmap.getWidth()
                : ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
    }

    public final int getRenderHeight() {
        // Uses the same fallback order as getRenderWidth, applied to height.
        return (renderer != null && renderer.getFrameHeight() != 0) ? renderer.getFrameHeight()
                : ((bitmap != null) ? bitmap.getHeight() :
                ((WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
    }

    /**
     * Lấy đường dẫn file của ảnh từ Uri trong MediaStore
     */
    public final String getPath(Uri uri) {
        // Reads the "_data" column of the first row. Returns null when the cursor has no rows, and
        // getColumnIndexOrThrow throws if the column is absent.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_data"}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return path;
    }

    /**
     * Base for the background image loaders. Subclasses supply decodeBitmap and readOrientation;
     * doInBackground picks the target size and decodeSampled downsamples, rotates and fits the
     * image. onPostExecute then passes the result to owner.setBitmap on the main thread, even when
     * the result is null.
     */
    public abstract class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

        public final ImageEditor owner;
        public int maxWidth;
        public int maxHeight;

        public BitmapLoader(ImageEditor owner) {
            this.owner = owner;
        }

        /**
         * Matches one side of (width, height) to the target and keeps the aspect ratio. With
         * 2000x1000 into 1000x1000, nx is 2 and ny is 1: CENTER_INSIDE gives 1000x500 so the image
         * fits inside, and CENTER_CROP gives 2000x1000 so the image covers the target.
         */
        public final int[] computeScaledSize(int width, int height) {
            float nx = width / (float) maxWidth;
            float ny = height / (float) maxHeight;

            boolean nxny = (scaleType == ScaleType.CENTER_CROP) ? nx > ny : nx < ny;
            if (nxny) {
                return new int[]{Math.round(maxHeight / (float) height * width), maxHeight};
            } else {
                return new int[]{maxWidth, Math.round(maxWidth / (float) width * height)};
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // If the surface has no size yet, waits up to 3 seconds on surfaceChangedWaiter, so
            // the target size can come from the surface instead of the bitmap or display fallback.
            if (renderer != null && renderer.getFrameWidth() == 0) {
                try {
                    synchronized (renderer.surfaceChangedWaiter) {
                        renderer.surfaceChangedWaiter.wait(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            maxWidth = getRenderWidth();
            maxHeight = getRenderHeight();

            return decodeSampled();
        }

        public abstract Bitmap decodeBitmap(BitmapFactory.Options options);

        public final Bitmap decodeSampled() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            decodeBitmap(options);

            int inSampleSize = 1;
            // Finds the first sample size at which the image no longer exceeds the target, then
            // steps back one so the decoded image stays at least as large as the target and is
            // scaled down afterwards. Example with CENTER_INSIDE, 4000x3000 into 1000x1000: at 4
            // the size is 1000x750, which is not over, so the loop stops and 3 is requested.
            while (isWithinLimits(options.outWidth / inSampleSize > maxWidth,
                    options.outHeight / inSampleSize > maxHeight)) {
                inSampleSize++;
            }
            inSampleSize--;
            // When the first check already fails, the decrement leaves 0, which is reset to 1,
            // meaning no downsampling.
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inTempStorage = new byte[32 * 1024];
            Bitmap bitmap = decodeBitmap(options);

            if (bitmap == null) {
                return null;
            }

            // Rotating before fitting lets computeScaledSize work with the upright width and
            // height.
            return scaleToFit(rotateIfNeeded(bitmap));
        }

        public final boolean isWithinLimits(boolean nx, boolean ny) {
            return scaleType == ScaleType.CENTER_CROP ? nx && ny : nx || ny;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            owner.setBitmap(bitmap);
        }

        /**
         * đặt ảnh vừa khung
         * nếu là CENTER_CROP, cắt ảnh
         */
        public final Bitmap scaleToFit(Bitmap bitmap) {
            int[] size = computeScaledSize(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            // createScaledBitmap can return its input when the size already matches, so the source
            // is recycled only when a new bitmap was made.
            if (bitmap != scaled) {
                bitmap.recycle();
            }

            if (scaleType != ScaleType.CENTER_CROP) {
                return scaled;
            }
            // For CENTER_CROP the scaled image covers the target, and half the overflow is cut
            // from each side to keep the centre. For example, 2000x1000 into 1000x1000 crops from
            // x=500 and keeps 1000x1000.
            int diffWidth = size[0] - maxWidth;
            int diffHeight = size[1] - maxHeight;

            Bitmap cropped = Bitmap.createBitmap(scaled, diffWidth / 2, diffHeight / 2,
                    size[0] - diffWidth, size[1] - diffHeight);
            if (scaled != cropped) {
                scaled.recycle();
            }
            return cropped;
        }

        public final Bitmap rotateIfNeeded(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            try {
                // An IOException while reading the orientation leaves the bitmap unrotated. When
                // rotation happens, the original is recycled and only the rotated copy is
                // returned.
                int orientation = readOrientation();
                if (orientation == 0) {
                    return bitmap;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap map = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return map;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Returns the degrees to rotate; 0 skips rotation.
         */
        public abstract int readOrientation() throws IOException;
    }


    public class UriBitmapLoader extends BitmapLoader {
        public final Uri uri;

        public UriBitmapLoader(ImageEditor owner, Uri uri) {
            super(owner);
            this.uri = uri;
        }

        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            try {
                InputStream is;
                // URIs whose scheme starts with "http" are read from the network; other schemes go
                // through the ContentResolver.
                if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                    is = new URL(uri.toString()).openStream();
                } else {
                    is = context.getContentResolver().openInputStream(uri);
                }
                // The stream is closed in finally whether decoding succeeds or throws. Any
                // exception, including a failure to open, is logged and yields null.
                try {
                    return BitmapFactory.decodeStream(is, null, options);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int readOrientation() throws IOException {
            // A null cursor, or a result with anything other than exactly one row, counts as 0
            // degrees.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                    null, null, null);
            try {
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    return cursor.getInt(0);
                }
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    public class FileBitmapLoader extends BitmapLoader {
        public final File file;

        public FileBitmapLoader(ImageEditor owner, File file) {
            super(owner);
            this.file = file;
        }

        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        @Override
        public int readOrientation() throws IOException {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing tag defaults to normal, and every value other than the three rotations
            // returns 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
            return 0;
        }
    }

    public class SaveTask extends AsyncTask<Void, Void, Void> {
        public final String folder;
        public final String fileName;
        public final UriCallback listener;
        public final Bitmap bitmap;
        /**
         * Created along with the task, so it posts to the looper of the thread that built the
         * task; ScanListener uses it to deliver onUriReady on that thread.
         */
        public final Handler handler = new Handler();

        public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                // May be invoked from a thread other than the task's, so the Uri is posted through
                // handler. saveToFile also calls this directly with a null Uri when writing fails,
                // so listeners receive null on failure.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUriReady(uri);
                        }
                    });
                }
            }
        }

        public SaveTask(Bitmap bitmap, String folder, String fileName, UriCallback listener) {
            this.bitmap = bitmap;
            this.folder = folder;
            this.fileName = fileName;
            this.listener = listener;
        }

        /**
         * Writes bmp as a PNG (the quality value is ignored for PNG) to Pictures/dirPath/fileName,
         * creating missing folders first. It then asks the media scanner to index the file, and
         * the scanner reports a content Uri to ScanListener.
         */
        public final void saveToFile(String dirPath, String fileName, Bitmap bmp) {
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // dirPath and fileName are joined with "/", so fileName needs its own extension, e.g.
            // "shot.png".
            File file = new File(dir, dirPath + "/" + fileName);
            try {
                file.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                MediaScannerConnection.scanFile(context,
                        new String[]{file.toString()}, null,
                        new ScanListener());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new ScanListener().onScanCompleted(file.toString(), null);
            } catch (IOException e) {
                e.printStackTrace();
                new ScanListener().onScanCompleted(file.toString(), null);
            }

        }

        @Override
        public Void doInBackground(Void... params) {
            // renderBitmap runs here, off the main thread, and waits on the GL thread when a view
            // is attached.
            Bitmap result = renderBitmap(bitmap);
            if (result != null) {
                saveToFile(folder, fileName, result);
            }
            return null;
        }
    }
    // endregion
}
