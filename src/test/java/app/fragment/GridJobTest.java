/*
 * Robolectric job test that walks from the home screen to the grid tab, unlocks a locked grid with
 * a rewarded ad, and makes a 1x2 collage from three photos that opens in the preview. The public
 * static helpers set up a home screen with photos, wait for the gallery and tap photos, and lay
 * out a list to reach one of its rows, so other tests can reuse them. Each step reads state
 * straight from the fragments' and activities' fields.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.activity.UpgradeProActivity;
import com.dallavan.vmaker21.model.GridModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import app.dialog.RewardAdsDialog;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class GridJobTest {

    /**
     * Lays the list out at exactly 1080x4000 px so that its rows get view holders. A row that does
     * not fit in that height still returns null.
     */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Waits for the gallery's loader thread, then taps the first n photos. */
    public static GalleryFragment pickPhotos(HomeActivity home, int n) throws Exception {
        // The gallery must be the fragment currently shown in the home container, or the cast
        // fails.
        GalleryFragment gallery = (GalleryFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        // isLoading is static, so this waits on whatever gallery load is running.
        AppDriver.waitUntil("gallery loaded", () -> !GalleryFragment.isLoading());
        for (int i = 0; i < n; i++) {
            // Taps rows 0 to n-1 in order, so the selection order follows the list.
            AppDriver.tapItem(gallery.rvPicture, i);
        }
        return gallery;
    }

    /** The home screen of a device holding n photos, with room on its storage and the permission to read it. */
    public static HomeActivity homeWithPhotos(String album, int n) throws Exception {
        // The home screen comes first, then freshProcess and the photos, so the photos are added
        // only after the screen has started.
        HomeActivity home = AppDriver.home();
        AppDriver.freshProcess();
        AppDriver.addPhotos(album, n);
        // Registers storage stats for external storage with half of the 1 << 20 blocks free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return home;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lockedGridUnlocksByRewardAndAGridOpensThePreviewWithCollageScenes() throws Exception {
        HomeActivity home = homeWithPhotos("grid", 3);
        // ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, so "f1" is the
        // page at position 1 here.
        AppDriver.tap(home.findViewById(R.id.iv_grid));
        GridFragment grids = (GridFragment) home.getSupportFragmentManager().findFragmentByTag("f1");
        // Six grids in all; position 5 is the 2x2 grid.
        assertEquals(6, grids.gridAdapter.getItemCount());

        // The 2x2 grid is locked: the rewarded ad's reward unlocks it.
        View locked = row(grids.gridRecycler, 5).itemView;
        // A visible view_watch_ads overlay is what marks a grid as locked.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.view_watch_ads).getVisibility());
        // Its dialog offers the upgrade, or the ad.
        AppDriver.tap(locked);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(RewardAdsDialog.class.getSimpleName());
        // Buying is offered, but only starting UpgradeProActivity is expected; the grid stays
        // locked.
        AppDriver.tap(dialog.getDialog().findViewById(R.id.btn_buy_vip));
        assertEquals(UpgradeProActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, row(grids.gridRecycler, 5).itemView.findViewById(R.id.view_watch_ads).getVisibility());
        AppDriver.tap(locked);
        dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(RewardAdsDialog.class.getSimpleName());
        // The reward path unlocks it at once, so the overlay is gone with no idle in between.
        AppDriver.tap(dialog.getDialog().findViewById(R.id.btn_watch_ads));
        assertEquals(View.GONE, row(grids.gridRecycler, 5).itemView.findViewById(R.id.view_watch_ads).getVisibility());

        // The 1x2 grid opens the gallery; its photos go to the preview with the grid.
        AppDriver.tapItem(grids.gridRecycler, 1);
        GalleryFragment gallery = pickPhotos(home, 3);
        assertEquals(GalleryFragment.MODE_PREVIEW, gallery.type);
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // Type 2 is the grid picked at position 1.
        GridModel grid = next.getParcelableExtra("com.dallavan.KEY_PUT_GRID_TYPE");
        assertEquals(2, grid.getType());

        // The preview is built from the started intent itself, so it receives the same extras the
        // app sent.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        AppDriver.idle(500);
        // Three photos in two-cell collages: two scenes, the last photo repeated to fill the second.
        List<SceneMode> scenes = preview.scenes;
        // Worked example: three photos in two-cell collages make ceil(3 / 2) = 2 scenes of two
        // cells each, every cell with gridX 1 and gridY 2.
        assertEquals(2, scenes.size());
        for (SceneMode scene : scenes) {
            assertEquals(2, scene.getMediaModels().size());
            for (MediaModel media : scene.getMediaModels()) {
                assertEquals(1, media.getGridX());
                assertEquals(2, media.getGridY());
            }
        }
        // The third picked photo opens the second scene, and the repeated photo fills that scene's
        // other cell.
        assertEquals(gallery.selectedItems.get(2).getPath(), scenes.get(1).getMediaModels().get(0).getPath());
        // The CollageView draws each collage scene's thumbnail.
        AppDriver.waitUntil("scene thumbnails", () -> scenes.stream().allMatch(scene -> new File(scene.getPathThumbnail()).isFile()));
    }
}
