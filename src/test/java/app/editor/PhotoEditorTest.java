/*
 * Robolectric tests for the photo editor's adjust panel and for several helpers. The panel is
 * built by startAdjust, which records the group and brightness of each onFilterChanged report in
 * two fields; the test then drags the panel's seek bar and reads the filters' private floats
 * through find and field. Other tests check that a FilterApplyTask given nothing to apply still
 * answers with its index, that UriFileUtils copies a downloads document whose id is not a number,
 * and that a SaveTask whose target file cannot be made answers a null URI. ClickGuard's static
 * last-tap time is reset around every test.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import android.graphics.Bitmap;

import app.edit.model.EditState;
import app.edit.render.ImageEditor;
import app.imageedit.FilterApplyTask;
import app.imageedit.UriFileUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The photo editor's adjust panel: a control moved by the user sets its GPUImage filter in the
 * direction the control says, and reset brings the group back to neutral. (The pixels of an
 * adjustment are looked at in PhotoEditorJobTest, which draws through the host's GL.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Group from the latest onFilterChanged; null until the fragment first reports.
     */
    private GPUImageFilterGroup lastGroup;
    /**
     * -1 until the first report; afterwards it holds the brightness value last reported, e.g. 80
     * after the bar is dragged to 80.
     */
    private int lastBrightness = -1;

    /** The tap guard remembers the last tap app-wide; each test's clock starts anew. */
    @Before
    @After
    public void forgetLastTap() {
        // The field is static, so a tap from an earlier test would otherwise make the first tap
        // here count as too soon and be ignored.
        app.media2.ClickGuard.lastClickTime = 0L;
    }

    /**
     * Builds a bare activity through create, start and resume, and attaches a fragment for the
     * default edit state. When this returns, its view exists and the listener captures every
     * change.
     */
    private AdjustFragment startAdjust() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The AtomicBoolean is a fresh one, so the fragment starts with it false.
        AdjustFragment fragment = AdjustFragment.newInstance(EditState.createDefault(), new AtomicBoolean())
                .withListener(new AdjustFragment.AdjustListener() {
                    // The tracking callbacks are not checked; only onFilterChanged feeds the
                    // fields.
                    @Override public void onTrackingStarted() { }
                    @Override public void onTrackingStopped() { }
                    @Override public void onFilterChanged(GPUImageFilterGroup group, int brightness, int contrast,
                                                          int hue, int tone, int warmth, int fade, int vignette) {
                        lastGroup = group;
                        lastBrightness = brightness;
                    }
                });
        // commitNow attaches the fragment synchronously, so getView() is not null once startAdjust
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs whatever was queued on the main looper while the fragment attached.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Looks only at the group's direct filters, in order, and returns the first instance of type;
     * filters inside a nested group are not found. On a miss it throws AssertionError, so the test
     * fails naming the missing filter.
     */
    private static <T extends GPUImageFilter> T find(GPUImageFilterGroup group, Class<T> type) {
        for (GPUImageFilter f : group.getFilters()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the group");
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * is not found. getFloat fails if the field is not of a float-compatible type.
     */
    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    @Test
    public void adjustmentsFollowTheirControlAndResetIsNeutral() throws Exception {
        AdjustFragment fragment = startAdjust();
        SeekBar bar = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.seek_bar);

        // The panel treats 50 as neutral, as the reset below shows. So 80 must give a positive
        // brightness and 20 a negative one.
        testing.AppDriver.drag(bar, 80);
        assertEquals(80, lastBrightness);
        assertTrue("brighter", field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness") > 0f);
        testing.AppDriver.drag(bar, 20);
        assertTrue("darker", field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness") < 0f);

        // The vignette tool: a stronger control starts the darkening closer to the centre.
        RecyclerView tools = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.recycler_view);
        // The raw ints passed as measure specs carry no mode bits, so they mean UNSPECIFIED with
        // sizes 2000 and 200. Without a measure and layout, findViewHolderForAdapterPosition
        // returns null.
        tools.measure(2000, 200);
        tools.layout(0, 0, 2000, 200);
        // Clicking the vignette row switches the shared seek bar to the vignette tool.
        tools.findViewHolderForAdapterPosition(AdjustFragment.MODE_VIGNETTE).itemView.performClick();
        testing.AppDriver.drag(bar, 30);
        // vignetteStart is read at 30 and at 90; the stronger setting must give the smaller value.
        float weak = field(find(lastGroup, GPUImageVignetteFilter.class), "vignetteStart");
        testing.AppDriver.drag(bar, 90);
        float strong = field(find(lastGroup, GPUImageVignetteFilter.class), "vignetteStart");
        assertTrue("stronger vignette", strong < weak);

        // A reset right after a drag is ignored; past the guard's interval it applies.
        android.view.View reset = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.btn_reset);
        // No time has passed since the last drag, so the guard drops this click. Brightness stays
        // 20, because the vignette drags report the brightness unchanged.
        reset.performClick();
        assertEquals(20, lastBrightness);
        // One second of simulated clock takes the next click past the guard's interval.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        reset.performClick();
        assertEquals(50, lastBrightness);
        // After reset, the group holds only the brightness filter, set to 0.
        assertEquals(1, lastGroup.getFilters().size());
        assertEquals(0f, field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness"), 0f);
    }

    @Test
    public void anEffectTaskWithNothingToApplyAnswersNullForItsIndex() {
        // An 8x8 bitmap is enough, because the task has nothing to apply to it.
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A one-element slot per value lets the listener lambda write them. The literal "none" is
        // compared by identity, so only the listener's write ends the wait.
        final Object[] answer = {"none", -1};
        new FilterApplyTask(null, null, null, source, 3)
                .setListener((result, index) -> { answer[0] = result; answer[1] = index; })
                .execute();
        // Polls at most 100 times with 20 ms sleeps, about 2 s. Each pass idles the main looper so
        // that a posted listener call can run.
        for (int i = 0; i < 100 && answer[0] == "none"; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, answer[0]);
        assertEquals(3, answer[1]);
        // The task must leave the caller's source bitmap unrecycled.
        assertTrue("source untouched", !source.isRecycled());
    }

    /** The downloads provider, holding one photo under an id that is not a number, as current platforms give it. */
    public static class Downloads extends ContentProvider {
        /**
         * Static, so the test can name the file before the resolver reaches the provider instance
         * that Robolectric built.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Ignores the projection and always answers one row holding only _display_name. That name
         * is what the copied file is expected to carry.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"photo.jpg"});
            return cursor;
        }
        /**
         * Ignores the requested mode and always opens the file read-only.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The insert, delete and update methods are no-ops; the test only reads.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aDownloadWithoutANumericIdIsCopiedToTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The authority of the platform's downloads documents, so the built URI looks like a
        // download.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.providers.downloads.documents";
        info.packageName = context.getPackageName();
        info.name = Downloads.class.getName();
        // Creates the provider with this info, and then registers it with the package manager so
        // that the resolver can find it under the authority.
        Robolectric.buildContentProvider(Downloads.class).create(info);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        // Declares the provider with the DocumentsContract.PROVIDER_INTERFACE action, as a
        // documents provider is declared.
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(context, Downloads.class),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Downloads.photo = new File(context.getFilesDir(), "download.jpg");
        // Three known bytes, so the copy can be compared byte for byte.
        Files.write(Downloads.photo.toPath(), new byte[]{1, 2, 3});

        // The document id "msf:42" is not a plain number. The expected result is a file named
        // after the provider's display name that holds the same bytes.
        String path = UriFileUtils.getPathFromUri(context, DocumentsContract.buildDocumentUri(info.authority, "msf:42"));
        assertEquals("photo.jpg", new File(path).getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void anImageSaveThatCannotCreateItsFileAnswersNoUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this reports OpenGL ES
        // 2.0. It is set before ImageEditor is built.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ImageEditor editor = new ImageEditor(context);
        // A file stands where the picture's folder would go, so the picture's file cannot be made.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes sure the Pictures folder exists, so a plain file can be created in it under the
        // name the save uses as its folder.
        pictures.mkdirs();
        new File(pictures, "Edited").createNewFile();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final Object[] answer = {"none"};
        // saveToFile is called directly on a SaveTask whose callback stores the URI it is given.
        // "none" stays only if the callback never runs.
        editor.new SaveTask(photo, "Edited", "photo.png", uri -> answer[0] = uri).saveToFile("Edited", "photo.png", photo);
        // Runs the callback if it was posted to the main looper; it must hand over null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, answer[0]);
    }
}
