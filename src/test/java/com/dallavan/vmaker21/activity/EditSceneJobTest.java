/*
 * Robolectric tests that open the scene editor from the preview editor's scene tab, change one
 * scene and send the result back, checking both the scene models and the JSON the renderer holds.
 * The editor is built from the started intent after a parcel round trip, so it gets only what
 * survives parcelling, and the edited scene returns through the preview's receiveResult. ready is
 * called after each edit and before each read of the renderer's JSON. The first test covers photo
 * order, replacement, transition, duration and style; the second covers cropping and then
 * cancelling.
 */
package com.dallavan.vmaker21.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import adapters.PreviewPagerAdapter;
import app.fragment.CropFragment;
import app.fragment.DurationTabFragment;
import app.fragment.EditPhotoTabFragment;
import app.fragment.GalleryFragment;
import app.fragment.SceneFragment;
import app.fragment.StyleTabFragment;
import app.fragment.TransitionFragment;
import testing.AppDriver;

/** Editing a scene (photo, transition, duration, style) and the edit coming back to the editor and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class EditSceneJobTest {

    /** The renderer reports its buffer ready again after each change, as the native side does. */
    static void ready(EditSceneActivity edit) {
        // Idles before the ready report so work posted by the change runs first, and after it so
        // work the report starts has finished before the caller checks anything.
        AppDriver.idle(100);
        edit.muxer.onSurfaceReady();
        AppDriver.idle(600);
    }

    /** The intent as another activity receives it: written to a parcel and read back. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy has already been read out, so the parcel can go back to its pool.
        parcel.recycle();
        return copy;
    }

    /** Opens the scene editor from the scene tab while the renderer plays scene index. */
    static EditSceneActivity openSceneEditor(PreviewActivity preview, int index) {
        // Reports progress as if the renderer were halfway through scene index, so the scene tab's
        // edit button opens that scene.
        preview.muxer.onPreviewProgressReport(0.5f, index);
        AppDriver.idle(200);
        SceneFragment tab = (SceneFragment) preview.getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        AppDriver.tap(tab.requireView().findViewById(R.id.btn_edit));
        // The editor is started for a result, which the tests later pass to the preview with
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(EditSceneActivity.class.getName(), started.intent.getComponent().getClassName());
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, parcelled(started.intent)).setup().get();
        // Gives the renderer a 320 by 320 surface before the first ready, passing null for the GL
        // argument.
        edit.renderer.onSurfaceChanged(null, 320, 320);
        ready(edit);
        return edit;
    }

    static int sceneWithMostPhotos(PreviewActivity preview) {
        // Only a strictly larger count moves best, so on a tie the earlier scene wins; counts 2,
        // 4, 4 give 1.
        int best = 0;
        for (SceneMode scene : preview.scenes) {
            // best holds a scene index but is read back as a list position, and the two agree
            // while each scene's index equals its position in the list.
            if (scene.getCountPhotos() > preview.scenes.get(best).getCountPhotos()) best = scene.getSceneIndex();
        }
        return best;
    }

    @Test
    public void editedSceneComesBackToTheEditorAndItsRenderer() throws Exception {
        AppDriver.home();
        // Eight photos, so some scene holds several and the drag below has two photos to swap.
        List<String> paths = AppDriver.addPhotos("Camera", 8);
        PreviewActivity preview = PreviewJobTest.openEditor(paths);
        // Added after the editor opened, so the replacement photo is not already in the scene.
        String replacement = AppDriver.addPhotos("New", 1).get(0);
        int index = sceneWithMostPhotos(preview);
        // The total without this scene, so that after its duration is set to 10 the total should
        // be exactly this plus 10.
        long before = preview.totalDuration - preview.scenes.get(index).getDuration();
        EditSceneActivity edit = openSceneEditor(preview, index);
        assertEquals(index, edit.currentScene.getSceneIndex());

        // Photos tab: dragging the first photo one place on swaps the two, in the scene and its renderer.
        EditPhotoTabFragment photos = (EditPhotoTabFragment) edit.getFragmentAt(0);
        String first = edit.currentScene.getMediaModels().get(0).getPath();
        // Drags by 1.2 tile widths, past the second tile's centre, so the two photos swap.
        AppDriver.dragItem(photos.rvPhoto, 0, photos.rvPhoto.getChildAt(0).getWidth() * 1.2f);
        ready(edit);
        assertEquals(first, edit.currentScene.getMediaModels().get(1).getPath());
        // The renderer's image JSON is parsed back into models to show the new order reached it,
        // not only the scene.
        List<MediaModel> tiles = new Gson().fromJson(edit.muxer.getImgDefJson(), new TypeToken<List<MediaModel>>() { }.getType());
        assertEquals(first, tiles.get(1).getPath());

        // The first photo is replaced from the gallery.
        AppDriver.tapItem(photos.rvPhoto, 0);
        AppDriver.tap(photos.requireView().findViewById(R.id.btn_replace));
        GalleryFragment gallery = (GalleryFragment) edit.getSupportFragmentManager().findFragmentById(R.id.container_edit_scene);
        AppDriver.waitUntil("gallery loaded", () -> !GalleryFragment.isLoading());
        AppDriver.idle(500);
        // Finds the gallery row with the replacement's path; position stays -1 if the path is not
        // listed.
        int position = -1;
        for (int i = 0; i < gallery.displayedItems.size(); i++) {
            if (gallery.displayedItems.get(i).getPath().equals(replacement)) position = i;
        }
        AppDriver.tapItem(gallery.requireView().findViewById(R.id.rv_picture), position);
        ready(edit);
        assertEquals(replacement, edit.currentScene.getMediaModels().get(0).getPath());

        // Its transition, from the transition menu.
        AppDriver.tap(photos.requireView().findViewById(R.id.btn_transition));
        TransitionFragment transitions = (TransitionFragment) edit.getSupportFragmentManager().findFragmentById(R.id.container_menu_edit_scene);
        // Transition index 3 is picked but only set on the photo when apply is tapped.
        AppDriver.tapItem(transitions.recyclerView, 3);
        ready(edit);
        AppDriver.tap(transitions.requireView().findViewById(R.id.tv_apply));
        assertEquals(3, edit.currentScene.getMediaModels().get(0).getTransitionIndx());

        // Duration tab: the bar's far end is 10 seconds.
        edit.tabLayout.getTabAt(1).select();
        AppDriver.idle(500);
        SeekBar bar = ((DurationTabFragment) edit.getFragmentAt(1)).seekBar;
        long now = SystemClock.uptimeMillis();
        // x is one pixel inside the bar's right edge so the touch falls on the bar and sets its
        // maximum.
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ready(edit);
        assertEquals(10, edit.currentScene.getDuration());

        // Style tab: one photo per frame.
        edit.tabLayout.getTabAt(2).select();
        AppDriver.idle(500);
        RecyclerView styles = ((StyleTabFragment) edit.getFragmentAt(2)).rvStyle;
        // Style 0 holds one photo per frame, so the scene's photo count becomes 1 and it returns
        // with a single media model.
        AppDriver.tapItem(styles, 0);
        ready(edit);
        assertEquals(1, edit.currentScene.getCountPhotos());

        // Apply: the result goes back to the editor.
        AppDriver.tap(edit.findViewById(R.id.tv_apply));
        AppDriver.waitUntil("scene editor closed", edit::isFinishing);
        // The result is parcelled like the incoming intent, so the preview reads only what a real
        // return carries.
        shadowOf(preview).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), parcelled(shadowOf(edit).getResultIntent()));
        AppDriver.idle(500);

        SceneMode scene = preview.scenes.get(index);
        assertEquals(1, scene.getMediaModels().size());
        MediaModel media = scene.getMediaModels().get(0);
        assertEquals(replacement, media.getPath());
        assertEquals(3, media.getTransitionIndx());
        assertEquals(10, scene.getDuration());
        // Only this scene's duration changed, so the total grows by its new 10 over the earlier
        // sum.
        assertEquals(before + 10, preview.totalDuration);
        // The renderer holds the edited scene list and photo list.
        List<SceneMode> rendered = new Gson().fromJson(preview.muxer.getWinDefJson(), new TypeToken<List<SceneMode>>() { }.getType());
        assertEquals(10, rendered.get(index).getDuration());
        List<MediaModel> images = new Gson().fromJson(preview.muxer.getImgDefJson(), new TypeToken<List<MediaModel>>() { }.getType());
        assertTrue(images.stream().anyMatch(m -> m.getPath().equals(replacement) && m.getTransitionIndx() == 3));
    }

    @Test
    public void cropSavesThePhotoAtTheChosenRatioAndTheSceneTakesIt() throws Exception {
        AppDriver.home();
        // Room on the device's storage, which the crop checks before it saves.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PreviewActivity preview = PreviewJobTest.openEditor(AppDriver.addPhotos("Camera", 2));
        EditSceneActivity edit = openSceneEditor(preview, 0);
        EditPhotoTabFragment photos = (EditPhotoTabFragment) edit.getFragmentAt(0);
        MediaModel media = photos.currentMedia;
        String original = media.getPath();
        // The crop fragment is built from the current photo and its decoded bitmap, then shown in
        // the scene's container through the photo tab.
        CropFragment crop = CropFragment.newInstance(media, BitmapFactory.decodeFile(media.getPath()), photos, CropFragment.TYPE_DOUBLE);
        photos.replaceFragmentWithAnimation(crop, R.id.container_edit_scene);
        AppDriver.idle(500);

        // 4:5, then apply: the cropped photo is saved and replaces the scene's photo.
        AppDriver.tapItem(crop.ratioRecycler, 2);
        AppDriver.tap(crop.requireView().findViewById(R.id.tv_apply));
        // The crop is finished once the container holds no fragment.
        AppDriver.waitUntil("crop closed", () -> edit.getSupportFragmentManager().findFragmentById(R.id.container_edit_scene) == null);
        String path = edit.currentScene.getMediaModels().get(0).getPath();
        // The cropped photo is saved as a new file whose name contains crop_, and the photo tab's
        // list takes the same path.
        assertTrue(path.contains("crop_"));
        assertEquals(path, photos.photos.get(0).getPath());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved bitmap's width over height is 4 / 5 = 0.8, within 0.05.
        assertEquals(4f / 5f, saved.getWidth() / (float) saved.getHeight(), 0.05f);

        // Cancel leaves the editor's scene as it was.
        ready(edit);
        AppDriver.tap(edit.findViewById(R.id.tv_cancel));
        assertTrue(edit.isFinishing());
        // The editor's result goes straight to the preview, and the preview's scene still has its
        // original first photo.
        shadowOf(preview).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(original, preview.scenes.get(0).getMediaModels().get(0).getPath());
    }
}
