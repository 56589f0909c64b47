package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.GridModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.dialog.RewardAdsDialog;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class GridJobTest {

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Waits for the gallery's loader thread, then taps the first n photos. */
    public static GalleryFragment pickPhotos(HomeActivity home, int n) throws Exception {
        GalleryFragment gallery = (GalleryFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        for (int i = 0; i < 100 && GalleryFragment.isLoading(); i++) {
            Thread.sleep(20);
            AppDriver.idle(50);
        }
        for (int i = 0; i < n; i++) {
            AppDriver.tap(row(gallery.rvPicture, i).itemView);
        }
        return gallery;
    }

    @Test
    public void lockedGridUnlocksByRewardAndAGridOpensThePreviewWithCollageScenes() throws Exception {
        HomeActivity home = AppDriver.home();
        // The first decode on the test thread, before the gallery's loaders decode on theirs.
        BitmapFactory.decodeFile(AppDriver.addPhotos("grid", 3).get(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(home.findViewById(R.id.iv_grid));
        GridFragment grids = (GridFragment) home.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(6, grids.gridAdapter.getItemCount());

        // The 2x2 grid is locked: the reward dialog's watch button shows the rewarded ad, whose reward unlocks it.
        View locked = row(grids.gridRecycler, 5).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.view_watch_ads).getVisibility());
        AppDriver.tap(locked);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(RewardAdsDialog.class.getSimpleName());
        AppDriver.tap(dialog.getDialog().findViewById(R.id.btn_watch_ads));
        assertEquals(View.GONE, row(grids.gridRecycler, 5).itemView.findViewById(R.id.view_watch_ads).getVisibility());

        // The 1x2 grid opens the gallery; its photos go to the preview with the grid.
        AppDriver.tap(row(grids.gridRecycler, 1).itemView);
        GalleryFragment gallery = pickPhotos(home, 3);
        assertEquals(GalleryFragment.MODE_PREVIEW, gallery.type);
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        GridModel grid = next.getParcelableExtra("com.dallavan.KEY_PUT_GRID_TYPE");
        assertEquals(2, grid.getType());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        AppDriver.idle(500);
        // Three photos in two-cell collages: two scenes, the last photo repeated to fill the second.
        List<SceneMode> scenes = preview.scenes;
        assertEquals(2, scenes.size());
        for (SceneMode scene : scenes) {
            assertEquals(2, scene.getMediaModels().size());
            for (MediaModel media : scene.getMediaModels()) {
                assertEquals(1, media.getGridX());
                assertEquals(2, media.getGridY());
            }
        }
        assertEquals(gallery.selectedItems.get(2).getPath(), scenes.get(1).getMediaModels().get(0).getPath());
    }
}
