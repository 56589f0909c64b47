package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import android.graphics.Bitmap;

import app.edit.model.EditState;
import app.imageedit.FilterApplyTask;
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

    private GPUImageFilterGroup lastGroup;
    private int lastBrightness = -1;

    /** The tap guard remembers the last tap app-wide; each test's clock starts anew. */
    @Before
    @After
    public void forgetLastTap() {
        app.media2.ClickGuard.lastClickTime = 0L;
    }

    private AdjustFragment startAdjust() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdjustFragment fragment = AdjustFragment.newInstance(EditState.createDefault(), new AtomicBoolean())
                .withListener(new AdjustFragment.AdjustListener() {
                    @Override public void onTrackingStarted() { }
                    @Override public void onTrackingStopped() { }
                    @Override public void onFilterChanged(GPUImageFilterGroup group, int brightness, int contrast,
                                                          int hue, int tone, int warmth, int fade, int vignette) {
                        lastGroup = group;
                        lastBrightness = brightness;
                    }
                });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static <T extends GPUImageFilter> T find(GPUImageFilterGroup group, Class<T> type) {
        for (GPUImageFilter f : group.getFilters()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the group");
    }

    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    @Test
    public void adjustmentsFollowTheirControlAndResetIsNeutral() throws Exception {
        AdjustFragment fragment = startAdjust();
        SeekBar bar = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.seek_bar);

        testing.AppDriver.drag(bar, 80);
        assertEquals(80, lastBrightness);
        assertTrue("brighter", field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness") > 0f);
        testing.AppDriver.drag(bar, 20);
        assertTrue("darker", field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness") < 0f);

        // The vignette tool: a stronger control starts the darkening closer to the centre.
        RecyclerView tools = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.recycler_view);
        tools.measure(2000, 200);
        tools.layout(0, 0, 2000, 200);
        tools.findViewHolderForAdapterPosition(AdjustFragment.MODE_VIGNETTE).itemView.performClick();
        testing.AppDriver.drag(bar, 30);
        float weak = field(find(lastGroup, GPUImageVignetteFilter.class), "vignetteStart");
        testing.AppDriver.drag(bar, 90);
        float strong = field(find(lastGroup, GPUImageVignetteFilter.class), "vignetteStart");
        assertTrue("stronger vignette", strong < weak);

        // A reset right after a drag is ignored; past the guard's interval it applies.
        android.view.View reset = fragment.getView().findViewById(com.bstech.slideshow.videomaker.R.id.btn_reset);
        reset.performClick();
        assertEquals(20, lastBrightness);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        reset.performClick();
        assertEquals(50, lastBrightness);
        assertEquals(1, lastGroup.getFilters().size());
        assertEquals(0f, field(find(lastGroup, GPUImageBrightnessFilter.class), "brightness"), 0f);
    }

    @Test
    public void anEffectTaskWithNothingToApplyAnswersNullForItsIndex() {
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final Object[] answer = {"none", -1};
        new FilterApplyTask(null, null, null, source, 3)
                .setListener((result, index) -> { answer[0] = result; answer[1] = index; })
                .execute();
        for (int i = 0; i < 100 && answer[0] == "none"; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, answer[0]);
        assertEquals(3, answer[1]);
        assertTrue("source untouched", !source.isRecycled());
    }

    @Test
    public void anImageSaveThatCannotCreateItsFileAnswersNoUri() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ConfigurationInfo gles2 = new android.content.pm.ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        app.edit.render.ImageEditor editor = new app.edit.render.ImageEditor(context);
        // A file stands where the picture's folder would go, so the picture's file cannot be made.
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new java.io.File(pictures, "Edited").createNewFile();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final Object[] answer = {"none"};
        editor.new SaveTask(photo, "Edited", "photo.png", uri -> answer[0] = uri).saveToFile("Edited", "photo.png", photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, answer[0]);
    }
}
