/*
 * Each test installs HostGl before it starts and uninstalls it afterwards, on a 360 by 640 dp
 * screen with native graphics. openScene builds a one-photo 1:1 scene list and starts
 * EditSceneActivity with it as extras. It then calls the muxer's onSurfaceReady, idles and returns
 * the first tab. openEditor taps that tab's crop button and waits until the editor's preview has a
 * drawable. The first test walks through crop, filter, adjust, text, sticker and save, then checks
 * the saved file and the dialog shown on back without saving; the second opens a text's shadow tab
 * and drives its X bar by touch.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.DrawableSticker;
import com.bs.tech.hsticker2.StickerView;
import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.EditSceneActivity;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads2.AdManager;
import app.editor2.EditImageFragment;
import app.fragment.EditPhotoTabFragment;
import app.loading.ExitConfirmDialog;
import app.media2.SceneLayouts;
import app.sticker.panel.ShadowFragment;
import app.sticker.panel.TextColorTabFragment;
import app.textsticker.TextSticker;
import testing.AppDriver;
import testing.HostGl;

/**
 * The photo editor as the scene editor opens it: crop to a ratio, a filter and an adjustment, a text
 * and a sticker, save (the saved file becomes the scene's photo), and back without saving asks first.
 * The filters draw through this machine's GL (testing.HostGl).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public class PhotoEditorJobTest {

    // Set by openScene; shown(int) reads its fragment manager, so it is only valid after
    // openScene.
    private EditSceneActivity activity;

    @Before
    public void drawThroughHostGl() throws ClassNotFoundException {
        // Installed before every test and removed again in the @After hook.
        HostGl.install();
    }

    /** The tap guard remembers the last tap app-wide; the next test's clock starts anew. */
    @After
    public void forgetLastTap() throws ClassNotFoundException {
        app.media2.ClickGuard.lastClickTime = 0L;
        HostGl.uninstall();
    }

    /** The red, green and blue of the preview's centre, summed. */
    private static int light(Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel is masked to 0 to 255, so the sum runs from 0 to 765; for example
        // 0xFF806040 gives 128 + 96 + 64 = 288.
        return (c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff);
    }

    private static Bitmap previewBitmap(ImageView preview) {
        // The cast assumes the preview holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private Fragment shown(int container) {
        // Looks in the activity's own fragment manager, where the photo editor itself sits.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static Fragment shown(EditImageFragment editor, int container) {
        // Looks in the editor's child fragment manager, where its panels open.
        return editor.getChildFragmentManager().findFragmentById(container);
    }

    /** The scene editor as PreviewActivity opens it, with the renderer's first buffer ready. */
    private EditPhotoTabFragment openScene(String photo) {
        // The single photo is laid out by SceneLayouts as 1:1 scenes; scenes.get(0) is the scene
        // being edited.
        List<SceneMode> scenes = SceneLayouts.buildScenesByType(Collections.singletonList(
                new GalleryModel(null, photo, "edit", true, "0", false, 0, 0, 0)), SceneLayouts.TYPE_1X1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSceneActivity.class);
        intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_SCENE_LIST", new ArrayList<Parcelable>(scenes));
        intent.putExtra("com.dallavan.KEY_PUT_SCENE_MODE", scenes.get(0));
        // Render id 0 and grid type 0 go in alongside the scene list and the scene to edit.
        intent.putExtra("com.dallavan.KEY_PUT_RENDER_ID", 0L);
        intent.putExtra("com.dallavan.KEY_PUT_GRID_TYPE", 0);
        activity = Robolectric.buildActivity(EditSceneActivity.class, intent).setup().get();
        // onSurfaceReady is called by hand, then the looper idles 1000 ms so the first tab exists
        // before getFragmentAt(0) reads it.
        activity.muxer.onSurfaceReady();
        AppDriver.idle(1000);
        return (EditPhotoTabFragment) activity.getFragmentAt(0);
    }

    private EditImageFragment openEditor(EditPhotoTabFragment tab) throws InterruptedException {
        AppDriver.tap(tab.requireView().findViewById(R.id.btn_crop));
        EditImageFragment editor = (EditImageFragment) shown(R.id.container_edit_scene);
        assertNotNull("photo editor opened", editor);
        View preview = editor.requireView().findViewById(R.id.iv_preview);
        // Decoding is not finished when the tap returns, so the helper polls until the preview has
        // a drawable.
        AppDriver.waitUntil("photo decoded", () -> ((android.widget.ImageView) preview).getDrawable() != null);
        return editor;
    }

    @Test
    public void photoEditedFromTheSceneEditorReplacesThePhotoInTheScene() throws Exception {
        AppDriver.prepare();
        AppDriver.freshProcess();
        new AdManager.Builder(RuntimeEnvironment.getApplication()).build();
        String photo = AppDriver.addPhotos("edit", 1).get(0);
        EditPhotoTabFragment tab = openScene(photo);
        EditImageFragment editor = openEditor(tab);
        View root = editor.requireView();

        // Crop to 4:5 (index 1 is the scene cell's own ratio).
        ImageView preview = root.findViewById(R.id.iv_preview);
        // Kept by reference: the wait below takes a different Bitmap object as the cropped result.
        Bitmap uncropped = previewBitmap(preview);
        AppDriver.tap(root.findViewById(EditImageFragment.cropId));
        CropFragment crop = (CropFragment) shown(editor, R.id.frame_layout_fullsize);
        // The same index 2 must still be selected when the crop panel opens again below.
        AppDriver.tapItem(crop.requireView().findViewById(R.id.rv_crop_size), 2);
        AppDriver.tap(crop.requireView().findViewById(R.id.btn_apply));
        // The cropped preview is drawn with the kept adjustment before the user goes on.
        AppDriver.waitUntil("cropped", () -> previewBitmap(preview) != null && previewBitmap(preview) != uncropped);

        // A filter, then brightness down and up on the adjust tab: the preview darkens, then brightens.
        AppDriver.tap(root.findViewById(EditImageFragment.filterId));
        FilterAdjustFragment filters = (FilterAdjustFragment) shown(editor, R.id.frame_layout_fullsize);
        AppDriver.tapItem(filters.requireView().findViewById(R.id.recycler_view), 1);
        // processing turns false when the render finishes; position 1 matches the tapped item.
        AppDriver.waitUntil("filter rendered", () -> !filters.processing.get());
        assertEquals(1, filters.filterPosition);
        // The filtered centre is the baseline that both brightness checks compare against.
        int filtered = light(filters.currentBitmap);
        ((TabLayout) filters.requireView().findViewById(R.id.tab_layout_control)).getTabAt(1).select();
        // Tab 1 is the adjust tab; the idle lets its fragment attach before the scan below.
        AppDriver.idle(500);
        AdjustFragment adjust = null;
        // The scan keeps the last AdjustFragment found among the child fragments.
        for (Fragment f : filters.getChildFragmentManager().getFragments()) {
            if (f instanceof AdjustFragment) adjust = (AdjustFragment) f;
        }
        SeekBar bar = adjust.requireView().findViewById(R.id.seek_bar);
        // The bar goes to 20 and later to 80; each drag waits for its render before the centre is
        // measured.
        AppDriver.drag(bar, 20);
        AppDriver.waitUntil("adjustment rendered", () -> !filters.processing.get());
        int darker = light(filters.currentBitmap);
        assertTrue(darker + " darker than " + filtered, darker < filtered);
        AppDriver.drag(bar, 80);
        AppDriver.waitUntil("adjustment rendered", () -> !filters.processing.get());
        int brighter = light(filters.currentBitmap);
        assertTrue(brighter + " brighter than " + filtered, brighter > filtered);
        // Accept closes the full-size panel, and the filter panel keeps brightness 80, the bar's
        // last value.
        AppDriver.tap(filters.requireView().findViewById(R.id.btn_accept));
        assertNull(shown(editor, R.id.frame_layout_fullsize));
        assertEquals(80, filters.brightness);

        // Crop again: the chosen ratio is still the selected one.
        AppDriver.tap(root.findViewById(EditImageFragment.cropId));
        CropFragment again = (CropFragment) shown(editor, R.id.frame_layout_fullsize);
        // Both the fragment's selectedRatio and its adapter's selectedPosition are 2, the index
        // tapped in the first crop.
        assertEquals(2, again.selectedRatio);
        assertEquals(2, again.cropSizeAdapter.selectedPosition);
        AppDriver.tap(again.requireView().findViewById(R.id.btn_cancel));

        // A text: the input screen, then its style panel, closed with back.
        StickerView stickers = root.findViewById(R.id.sticker_view);
        AppDriver.tap(root.findViewById(EditImageFragment.textId));
        TextInputFragment input = (TextInputFragment) shown(editor, R.id.frame_layout_fullsize);
        ((EditText) input.requireView().findViewById(R.id.edit_text)).setText("Hello");
        // Done adds a TextSticker as the first sticker and opens its style panel in
        // frame_layout_normal.
        AppDriver.tap(input.requireView().findViewById(R.id.btn_done));
        assertTrue(stickers.getStickersList().get(0) instanceof TextSticker);
        assertTrue(shown(editor, R.id.frame_layout_normal) instanceof TextStickerFragment);
        // Back closes the style panel; the idle lets that finish before the sticker button is
        // tapped.
        activity.onBackPressed();
        AppDriver.idle(500);

        // A sticker from the sticker panel.
        AppDriver.tap(root.findViewById(EditImageFragment.stickerId));
        StickerFragment panel = (StickerFragment) shown(editor, R.id.frame_layout_sticker);
        RecyclerView grid = panel.requireView().findViewById(R.id.rv_container);
        // The sticker list fills after the panel opens, so the wait polls for an adapter with
        // items.
        AppDriver.waitUntil("stickers listed", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        AppDriver.tapItem(grid, 0);
        // Index 1, because the earlier text holds index 0.
        assertTrue(stickers.getStickersList().get(1) instanceof DrawableSticker);
        // The stickers lie on the photo itself: their layer has the preview's bounds, so each lands
        // in the saved image where it shows.
        AppDriver.screen(activity, "photo-editor");
        // The size is checked first so that equal bounds below cannot be two empty rectangles.
        assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);
        assertEquals(AppDriver.bounds(preview), AppDriver.bounds(stickers));

        // Save: the new file becomes the scene's photo, in the tab and in the scene the editor returns.
        AppDriver.tap(root.findViewById(R.id.btn_done));
        // Saving is over once the editor has left container_edit_scene.
        AppDriver.waitUntil("saved", () -> shown(R.id.container_edit_scene) == null);
        String saved = activity.getCurrentScene().getMediaModels().get(0).getPath();
        // Saving writes a new file rather than overwriting the photo, and the tab's list points at
        // that file too.
        assertNotEquals(photo, saved);
        assertEquals(saved, tab.photos.get(0).getPath());
        Bitmap written = BitmapFactory.decodeFile(saved);
        // The 4:5 crop gives a width-to-height ratio of 0.8, allowed to differ by 0.03; for
        // example 800 by 1000 passes.
        assertEquals(4f / 5f, written.getWidth() / (float) written.getHeight(), 0.03f);

        // Edit again and go back without saving: asked first, then the scene keeps the saved photo.
        activity.muxer.onSurfaceReady();
        AppDriver.idle(1000);
        EditImageFragment second = openEditor(tab);
        activity.onBackPressed();
        AppDriver.idle(500);
        ExitConfirmDialog dialog = null;
        // Found by scanning the editor's child fragments; the last ExitConfirmDialog found is
        // kept.
        for (Fragment f : second.getChildFragmentManager().getFragments()) {
            if (f instanceof ExitConfirmDialog) dialog = (ExitConfirmDialog) f;
        }
        assertNotNull("exit confirmation shown", dialog);
        // While the dialog is open the editor stays added, so back alone did not close it.
        assertTrue(second.isAdded());
        // btn_exit confirms leaving; the editor then leaves the container without saving.
        AppDriver.tap(dialog.requireView().findViewById(R.id.btn_exit));
        assertNull(shown(R.id.container_edit_scene));
        // The scene still holds the file saved earlier.
        assertEquals(saved, activity.getCurrentScene().getMediaModels().get(0).getPath());
    }

    /** A text's colour page: the shadow tab's X bar moves the shadow sideways and leaves its Y. */
    @Test
    public void shadowTabOfTheTextPanelMovesTheShadowOnTheBarsAxis() throws Exception {
        AppDriver.prepare();
        AppDriver.freshProcess();
        new AdManager.Builder(RuntimeEnvironment.getApplication()).build();
        // The same setup as the first test, with one fresh photo under the name shadow.
        EditImageFragment editor = openEditor(openScene(AppDriver.addPhotos("shadow", 1).get(0)));
        View root = editor.requireView();
        AppDriver.tap(root.findViewById(EditImageFragment.textId));
        TextInputFragment input = (TextInputFragment) shown(editor, R.id.frame_layout_fullsize);
        ((EditText) input.requireView().findViewById(R.id.edit_text)).setText("Hello");
        AppDriver.tap(input.requireView().findViewById(R.id.btn_done));
        TextSticker text = (TextSticker) ((StickerView) root.findViewById(R.id.sticker_view)).getStickersList().get(0);
        TextStickerFragment panel = (TextStickerFragment) shown(editor, R.id.frame_layout_normal);
        // btn_background_color opens the colour page, whose tabs sit in the panel's child
        // fragments.
        AppDriver.tap(panel.requireView().findViewById(R.id.btn_background_color));
        TextColorTabFragment colours = null;
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f instanceof TextColorTabFragment) colours = (TextColorTabFragment) f;
        }
        // Tab 3 of the colour page opens ShadowFragment in fragment_text_color.
        AppDriver.tapItem(colours.tabRecycler, 3);
        ShadowFragment shadow = (ShadowFragment) colours.getChildFragmentManager().findFragmentById(R.id.fragment_text_color);
        // The colours load after the tab opens, so the wait polls for more than one.
        AppDriver.waitUntil("colours listed", () -> shadow.colors.size() > 1);
        // Picks colour 1 before the bar is touched.
        AppDriver.tapItem(shadow.colorList, 1);
        // dy is read before the touch so it can be compared afterwards.
        int dy = text.getShadowDy();
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share the time t and land one pixel inside the bar's right end, halfway
            // down it.
            MotionEvent event = MotionEvent.obtain(t, t, action, shadow.xBar.getWidth() - 1, shadow.xBar.getHeight() / 2f, 0);
            shadow.xBar.dispatchTouchEvent(event);
            event.recycle();
        }
        // The bar's value at its end exceeds the earlier dy, so the two checks below can tell the
        // X axis from the Y axis.
        assertTrue(shadow.xValue > dy);
        assertEquals(shadow.xValue, text.getShadowDx());
        assertEquals(dy, text.getShadowDy());
    }
}
