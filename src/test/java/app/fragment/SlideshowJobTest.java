/*
 * Drives the app from the home screen into the gallery through AppDriver and checks what a user
 * would see. Each test starts from a fresh process and adds photos to named albums. openGallery
 * then taps create project, grants the storage request by hand and waits until the static
 * GalleryFragment.isLoading() clears. The tests tap grid and strip items and the next button, then
 * check the toast text, the selection count, the on-screen boxes and the intent that starts
 * PreviewActivity.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.GalleryModel;

import app.dialog.GalleryAlbumDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testing.AppDriver;

/** A new slideshow from the device's photos, from the home screen to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SlideshowJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins from AppDriver's fresh process and not from
        // state left by the test before.
        AppDriver.freshProcess();
    }

    private static RecyclerView albums(GalleryFragment gallery) {
        // The all-pictures button opens a GalleryAlbumDialog, found by its simple class name used
        // as the tag. The dialog's list is returned so a test can tap an album row.
        AppDriver.tap(gallery.requireView().findViewById(R.id.btn_all_pic));
        return ((GalleryAlbumDialog) gallery.getChildFragmentManager().findFragmentByTag(GalleryAlbumDialog.class.getSimpleName())).recyclerView;
    }

    /** Create project on the home screen: the storage permission is asked for and granted, and the gallery loads. */
    private static GalleryFragment openGallery(HomeActivity home) throws InterruptedException {
        AppDriver.tap(home.findViewById(R.id.iv_create_project));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull("storage permission asked", request);
        // Robolectric does not deliver the permission result by itself. The shadow application
        // grants the permissions for later checks, and the callback is then called directly.
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppDriver.idle(500);
        GalleryFragment gallery = (GalleryFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        assertNotNull(gallery);
        // The gallery fragment exists before its photos do, so the test polls the loading flag
        // before it touches the grid.
        AppDriver.waitUntil("gallery loaded", () -> !GalleryFragment.isLoading());
        return gallery;
    }

    @Test
    public void aSlideshowTakesAtMostFiftyPhotos() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.addPhotos("Camera", 51);
        GalleryFragment gallery = openGallery(home);
        RecyclerView grid = gallery.requireView().findViewById(R.id.rv_picture);
        // Tapping all 51 photos checks the cap: the first 50 are picked and the 51st is refused
        // with the limit toast.
        for (int i = 0; i < 51; i++) {
            AppDriver.tapItem(grid, i);
        }
        assertEquals(50, gallery.selectedItems.size());
        assertEquals(home.getString(R.string.limited_photos) + " 50 " + home.getString(R.string.photos) + "!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryClosedBeforeItsPhotosArriveLeavesTheOtherGalleryWorking() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.addPhotos("Camera", 2);
        GalleryFragment gallery = openGallery(home);
        // A second screen's gallery starts loading and its screen closes before the photos arrive.
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> other =
                org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
        // A second activity hosts its own GalleryFragment in MODE_DEFAULT. It is destroyed while
        // that gallery is still loading.
        other.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GalleryFragment.newInstance(GalleryFragment.MODE_DEFAULT)).commitNow();
        other.pause().stop().destroy();
        AppDriver.idle(500);

        // The first gallery must still react normally, refusing next with nothing picked, after
        // the other gallery has closed.
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        assertEquals(home.getString(R.string.need_choose_more_picutre), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createProjectPicksPhotosAndOpensTheEditor() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.addPhotos("Camera", 3);
        List<String> trips = AppDriver.addPhotos("Trips", 2);

        GalleryFragment gallery = openGallery(home);
        RecyclerView grid = gallery.requireView().findViewById(R.id.rv_picture);
        // The grid shows 5 items, the 3 Camera photos plus the 2 Trips photos.
        assertEquals(5, grid.getAdapter().getItemCount());

        // Next with nothing picked is refused.
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        assertEquals(home.getString(R.string.need_choose_more_picutre), ShadowToast.getTextOfLatestToast());

        // The album list narrows the grid to one album; the sort menu puts the oldest first.
        AppDriver.tapItem(albums(gallery), 2);
        // Album row 2 narrows the grid to Trips, whose 2 photos list trips[0] first in the default
        // order.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(trips.get(0), gallery.displayedItems.get(0).getPath());
        assertNotNull("the sort control draws", ((ImageView) gallery.requireView().findViewById(R.id.iv_sort)).getDrawable());
        AppDriver.tap(gallery.requireView().findViewById(R.id.iv_sort));
        // This chooses ascending date in the popup that the tap opened. trips[1] then comes first,
        // and the next tap picks it.
        gallery.sortPopupMenu.getMenu().performIdentifierAction(R.id.btn_date_ascen, 0);
        AppDriver.idle(500);
        assertEquals(trips.get(1), gallery.displayedItems.get(0).getPath());
        AppDriver.tapItem(grid, 0);
        // Album row 0 brings back all 5 photos, and the earlier pick is kept.
        AppDriver.tapItem(albums(gallery), 0);
        assertEquals(5, grid.getAdapter().getItemCount());

        AppDriver.tapItem(grid, 2);
        AppDriver.tapItem(grid, 1);
        assertEquals(3, gallery.selectedItems.size());
        RecyclerView strip = gallery.requireView().findViewById(R.id.rv_picture_selected);
        // The gallery hides home; the grid has the screen's remaining height, the strip a row of its own.
        AppDriver.assertCovers(home, "gallery", gallery.requireView(), home.findViewById(R.id.iv_create_project));
        Rect gridBox = new Rect();
        Rect stripBox = new Rect();
        grid.getGlobalVisibleRect(gridBox);
        strip.getGlobalVisibleRect(stripBox);
        // The screen is 640dp tall, so a grid more than 300 pixels high shows it fills the space
        // left above the strip.
        assertTrue(gridBox.toString(), gridBox.height() > 300);
        assertTrue(stripBox.height() > 0 && !Rect.intersects(gridBox, stripBox));
        // The strip's remove button takes a photo out again.
        AppDriver.tap(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_clear));
        // Before the removal the strip was trips[1], grid item 2, grid item 1. Clearing strip
        // position 1 leaves trips[1] and grid item 1.
        assertEquals(2, gallery.selectedItems.size());
        // Dragging the first picked photo past the second swaps them.
        AppDriver.dragItem(strip, 0, strip.getChildAt(0).getWidth() * 1.2f);

        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The extra lists the photos in strip order. After the swap, expecting trips[0] then
        // trips[1] means grid item 1 in the full view was trips[0].
        ArrayList<GalleryModel> photos = next.getParcelableArrayListExtra("com.dallavan.KEY_PUT_PHOTOS");
        assertEquals(List.of(trips.get(0), trips.get(1)), List.of(photos.get(0).getPath(), photos.get(1).getPath()));
    }
}
