package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.dallavan.vmaker21.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media2.ClickGuard;
import app.media2.GalleryLoader;
import app.media2.MusicInfoTask;

/** Drives the app in tests the way a user does: from the home screen, with taps and the main looper's time. */
public final class AppDriver {
    private AppDriver() {
    }

    /** A device with room on its data partition and no reachable music server; no tap remembered. */
    public static void prepare() {
        // 2 GB free on the data partition, so the home screen does not stop at the storage dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The music catalogue's server is a closed local port: the splash falls back to the bundled copy.
        MusicInfoTask.DATA_URL = "http://127.0.0.1:9/music_info.json";
        ClickGuard.lastClickTime = 0L;
        // A new process: the home screen makes the ad manager again and the native ads load anew.
        app.ads2.AdManager.instance = null;
        app.ads.AdCache.getInstance().clear();
        app.media2.NativeAdManager.instance = null;
        app.media2.NativeAdManager.init(org.robolectric.RuntimeEnvironment.getApplication());
        ImageStore.rows.clear();
        GalleryLoader.clearCache();
    }

    public static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static HomeActivity home() {
        prepare();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
        return activity;
    }

    /** Taps a view the way a finger does, past the click guard's window. */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle(500);
    }

    /** Drags the seek bar's thumb to progress and lets go, as its listener hears a finger do. */
    public static void drag(android.widget.SeekBar bar, int progress) {
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    /** Puts solid-colour photos on the device: files in its Pictures folder and rows in the MediaStore. */
    public static List<String> addPhotos(String album, int count) throws Exception {
        Robolectric.setupContentProvider(ImageStore.class, "media");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, album + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i % 256, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageStore.rows.add(new Object[]{file.getPath(), (long) ImageStore.rows.size() + 1, album, 1000L - ImageStore.rows.size()});
            paths.add(file.getPath());
        }
        GalleryLoader.clearCache();
        return paths;
    }

    /** The device's MediaStore image table, as rows of (path, id, bucket, date). */
    public static class ImageStore extends ContentProvider {
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[0] : projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits, giving the loaders real time and the main looper its turn, until done holds. */
    public static void waitUntil(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        org.junit.Assert.assertTrue(what, done.getAsBoolean());
    }

    /** Taps the list's item at position, scrolled into view. */
    public static void tapItem(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(200);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        org.junit.Assert.assertNotNull("item " + position, holder);
        tap(holder.itemView);
    }

    /** Long-presses the list's item at position, drags it dx pixels sideways as a finger does, and lets go. */
    public static void dragItem(androidx.recyclerview.widget.RecyclerView list, int position, float dx) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 50);
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x + dx * i / 20, y, 0));
            idle(16);
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
    }

    /**
     * A freshly started app on a device with a media store: no saved-video database, billing
     * manager or view-model factory (holding its application) left by an earlier test, no storage
     * roots FileProvider cached then, and the first decode of a bitmap stream and the first copy of
     * pixels to a buffer on the test thread (on an image loader's thread either aborts the JVM).
     */
    public static void freshProcess() throws Exception {
        com.dallavan.vmaker21.db.VideoRoomDatabase.instance = null;
        app.util.BillingManager.instance = null;
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(ImageStore.class, "media");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(png.toByteArray()));
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** Draws the activity's window as the screen shows it, writes it to target/screens/name.png and returns it. */
    public static Bitmap screen(android.app.Activity activity, String name) throws java.io.IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The view's place on its window's screen. */
    public static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * A finger on the screen, down at (fromX, fromY) of the view, moved in small steps to (toX, toY)
     * and lifted there: the window hands it to whatever lies at that place. The same point twice is a tap.
     */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        android.graphics.Rect at = bounds(view);
        int steps = (int) Math.max(1, Math.hypot(toX - fromX, toY - fromY) / 4);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i <= steps ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            float k = Math.min(i, steps) / (float) steps;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                    at.left + fromX + (toX - fromX) * k, at.top + fromY + (toY - fromY) * k, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(500);
    }

    /**
     * Draws the activity's screen to target/screens/name.png and asserts that top, a screen shown
     * over below, hides it: below's own colour at its middle does not show there, and top takes a
     * touch anywhere on it (each 16 px), so that none reaches the screen under it.
     */
    public static void assertCovers(android.app.Activity activity, String name, View top, View below) throws java.io.IOException {
        Bitmap own = Bitmap.createBitmap(below.getWidth(), below.getHeight(), Bitmap.Config.ARGB_8888);
        below.draw(new android.graphics.Canvas(own));
        int colour = own.getPixel(below.getWidth() / 2, below.getHeight() / 2);
        org.junit.Assert.assertEquals("the view below is opaque", 255, Color.alpha(colour));
        android.graphics.Rect at = bounds(below);
        org.junit.Assert.assertNotEquals(name + " shows the screen below", colour, screen(activity, name).getPixel(at.centerX(), at.centerY()));
        long now = android.os.SystemClock.uptimeMillis();
        for (int y = 8; y < top.getHeight(); y += 16) {
            for (int x = 8; x < top.getWidth(); x += 16) {
                org.junit.Assert.assertTrue(name + " lets a touch through at " + x + "," + y, top.dispatchTouchEvent(
                        android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0)));
                top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
            }
        }
    }

    /** The id of the container that fragmentHost's activity holds. */
    public static final int HOST = android.R.id.content + 1;

    /** An activity whose content is one empty container (id HOST) for a fragment under test. */
    public static androidx.appcompat.app.AppCompatActivity fragmentHost() {
        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        container.setId(HOST);
        activity.setContentView(container);
        return activity;
    }
}
