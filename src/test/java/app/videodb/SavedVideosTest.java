/*
 * Robolectric tests of saved videos: each test writes real files into the movie folder and rows
 * into the database through VideoDao, then opens the home screen and drives the home tab's grid,
 * the studio list and one video's option dialogs. The helpers share the home field, which each
 * test sets before using them, and they find dialogs by their class's simple name as tag and the
 * home tab by the tag f0. The checks cover ordering newest first by dateModified, the cap of nine
 * items on home, selection and sharing in the studio, and rename, info, share and delete. Each
 * change is confirmed on disk, in the table and in the fragment's lists.
 */
package app.videodb;

import static app.media2.VideoRepository.getAllVideos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDeleteSelectedDialog;
import app.dialog.DeleteVideoDialog;
import app.dialog.RenameVideoDialog;
import app.dialog.VideoInfoDialog;
import app.dialog.VideoOptionsSheet;
import app.fragment.HomeFragment;
import app.fragment.StudioFragment;
import app.media2.StorageUtils;
import testing.AppDriver;

/** The saved videos: the home tab's recent list, the studio and one video's options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SavedVideosTest {
    /**
     * app is set in setUp; home stays null until a test opens the home screen, and homeTab, item
     * and dialog all need it.
     */
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.freshProcess();
        // Grants read permission for external storage before any screen opens, so screens that
        // check it see it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Goes through VideoRoomDatabase.getInstance for the application, the same call the screens'
     * database comes from, so rows inserted here reach them.
     */
    private static VideoDao dao() {
        return VideoRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).videoDao();
    }

    /** An exported video: its file in the movie folder and its row, as ExportFragment leaves them. */
    private static File saved(String name, long date, int bytes) throws Exception {
        File file = new File(StorageUtils.getMovieFile(name));
        // Writes a file of the given number of zero bytes, so its size is known; the rename test
        // uses 1572864 bytes.
        Files.write(file.toPath(), new byte[bytes]);
        VideoEntity entity = new VideoEntity(name, file.getPath(), file.getPath(), 5000);
        // dateModified orders the lists newest first: of rows dated 1000 and 2000, the 2000 one
        // lists first.
        entity.setDateModified(date);
        dao().insert(entity);
        return file;
    }

    /**
     * Titles in list order, so a whole list can be compared with List.of.
     */
    private static List<String> titles(List<VideoModel> videos) {
        List<String> titles = new ArrayList<>();
        videos.forEach(v -> titles.add(v.getTitle()));
        return titles;
    }

    private HomeFragment homeTab() {
        // Looks the home tab up by its fragment tag f0; the cast throws if another fragment type
        // holds that tag.
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the wait comes first to let the list bind its rows.
        AppDriver.idle(500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Dialogs are looked up by their class's simple name, so each one must be shown with that
        // tag; type.cast passes null through and throws only if another class holds the tag.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return type.cast(fragment);
    }

    private void tap(DialogFragment dialog, int id) {
        // The buttons live in the dialog's window, so the view is found through requireDialog,
        // which throws if the fragment has no dialog.
        AppDriver.tap(dialog.requireDialog().findViewById(id));
    }

    @Test
    public void homeListsTheNineNewestVideos() throws Exception {
        // Ten videos dated 1000 to 10000, so clip10 is the newest and clip1 the oldest.
        for (int i = 1; i <= 10; i++) {
            saved("clip" + i + ".mp4", i * 1000L, 10);
        }
        home = AppDriver.home();
        RecyclerView grid = home.findViewById(R.id.home_rcv_album);
        AppDriver.waitUntil("nine videos listed", () -> grid.getAdapter().getItemCount() == 9);

        // Nine shown, from clip10 down to clip2; clip1 is left out of the display but kept in
        // allVideos, and the more link is shown because one was left out.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("clip10.mp4", titles(homeTab().displayedVideos).get(0));
        assertEquals("clip2.mp4", titles(homeTab().displayedVideos).get(8));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_more_clips).getVisibility());
        assertEquals(10, homeTab().allVideos.size());

        // Tapping the first tile starts a view intent that carries the tile's name as its title.
        AppDriver.tapItem(grid, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("clip10.mp4", play.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void theRepositoriesReadTheSavedVideosAtOnce() throws Exception {
        saved("a.mp4", 1000L, 10);
        saved("b.mp4", 2000L, 10);
        // Both the view model and the repository read the rows as soon as they are called and
        // return them newest first, with no screen open.
        assertEquals("b.mp4", new VideoViewModel(app).getVideos().get(0).getName());
        assertEquals(List.of("b.mp4", "a.mp4"), titles(getAllVideos(app)));
    }

    @Test
    public void studioDeletesTheSelectedVideosAfterTheConfirmAndSharesThem() throws Exception {
        // Three videos, so the studio lists c, b, a and positions 0 and 2 are c and a.
        File a = saved("a.mp4", 1000L, 10);
        File b = saved("b.mp4", 2000L, 10);
        File c = saved("c.mp4", 3000L, 10);
        home = AppDriver.home();
        // The more link replaces the home content with the studio in container_home.
        AppDriver.tap(home.findViewById(R.id.tv_more_clips));
        StudioFragment studio = (StudioFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        assertEquals(List.of("c.mp4", "b.mp4", "a.mp4"), titles(studio.videos));
        // Drawn by hand, the screen keeps one drawing time, at which the list's slide-in would stay at its start.
        studio.studioRecycler.setLayoutAnimation(null);
        AppDriver.assertCovers(home, "studio", studio.requireView(), home.findViewById(R.id.iv_create_project));

        // Select mode comes first, so the item taps that follow select videos instead of playing
        // them.
        AppDriver.tap(studio.requireView().findViewById(R.id.iv_select_multiple));
        RecyclerView list = studio.requireView().findViewById(R.id.studio_rcv_album);
        AppDriver.tapItem(list, 0);
        AppDriver.tapItem(list, 2);
        AppDriver.tap(studio.requireView().findViewById(R.id.ll_btn_share_bottom_menu));
        // The started activity is a chooser; the send intent is read from its EXTRA_INTENT and
        // carries both selected files in one stream list.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        AppDriver.tap(studio.requireView().findViewById(R.id.ll_btn_delete_bottom_menu));
        // Nothing is deleted until the confirm dialog's OK.
        tap(dialog(ConfirmDeleteSelectedDialog.class), R.id.tv_ok_btn);
        AppDriver.waitUntil("two videos deleted", () -> studio.videos.size() == 1);
        assertEquals(List.of("b.mp4"), titles(studio.videos));
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        // getIdByPath gives 0 for a path with no row, so a's row is gone while b still has one.
        assertEquals(0, dao().getIdByPath(a.getPath()));
        assertTrue(dao().getIdByPath(b.getPath()) > 0);
    }

    @Test
    public void studioSelectAllTogglesAndLeavingSelectModeClearsTheSelection() throws Exception {
        saved("a.mp4", 1000L, 10);
        saved("b.mp4", 2000L, 10);
        home = AppDriver.home();
        AppDriver.tap(home.findViewById(R.id.tv_more_clips));
        StudioFragment studio = (StudioFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        View selectAll = studio.requireView().findViewById(R.id.ll_select_all);
        // The select-all bar is hidden outside select mode.
        assertEquals(View.GONE, selectAll.getVisibility());

        AppDriver.tap(studio.requireView().findViewById(R.id.iv_select_multiple));
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        // Select all toggles: the first tap selects both videos and checks the box, the second
        // clears the selection.
        AppDriver.tap(selectAll);
        assertEquals(2, studio.selectedVideos.size());
        assertTrue(studio.selectAllCheck.isSelected());
        AppDriver.tap(selectAll);
        assertEquals(0, studio.selectedVideos.size());

        AppDriver.tapItem(studio.requireView().findViewById(R.id.studio_rcv_album), 1);
        assertEquals(1, studio.selectedVideos.size());
        // Back leaves select mode first, and leaving it drops the selection.
        home.onBackPressed();
        AppDriver.idle(500);
        assertEquals(0, studio.selectedVideos.size());
        assertEquals(View.GONE, selectAll.getVisibility());
        // The studio is still attached, so this back press only left select mode and did not close
        // the screen.
        assertTrue(studio.isAdded());
    }

    @Test
    public void aVideosOptionsRenameShowItsInfoShareAndDelete() throws Exception {
        // taken.mp4 exists so that renaming to "taken" can be refused as a duplicate.
        saved("taken.mp4", 1000L, 10);
        // Dated later than taken.mp4 so it lists first, and 1572864 bytes long so the info
        // dialog's size is known.
        File trip = saved("trip.mp4", 1718000000000L, 1572864);
        home = AppDriver.home();
        RecyclerView grid = home.findViewById(R.id.home_rcv_album);
        AppDriver.waitUntil("two videos listed", () -> grid.getAdapter().getItemCount() == 2);

        AppDriver.tap(item(grid, 0).findViewById(R.id.album_more));
        tap(dialog(VideoOptionsSheet.class), R.id.btn_rename);
        RenameVideoDialog rename = dialog(RenameVideoDialog.class);
        EditText name = (EditText) rename.requireDialog().findViewById(R.id.edt_new_name);
        // The field starts with the name minus its .mp4 extension, and its input class is plain
        // text.
        assertEquals("trip", name.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
        // A blank name and a duplicate name both leave the dialog open; the duplicate is tried
        // last, so the latest toast is the duplicate message.
        for (String refused : new String[]{"  ", "taken"}) {
            name.setText(refused);
            tap(rename, R.id.btn_save);
            assertTrue(rename.isAdded());
        }
        assertEquals(app.getString(R.string.dup_name), ShadowToast.getTextOfLatestToast());
        name.setText("beach");
        tap(rename, R.id.btn_save);
        // The new name gets .mp4 back and the file stays in the movie folder.
        File beach = new File(StorageUtils.getMoviesDir(), "beach.mp4");
        assertFalse(rename.isAdded());
        assertFalse(trip.exists());
        // The file keeps all its bytes after the move.
        assertEquals(1572864, beach.length());
        AppDriver.waitUntil("renamed in the list", () -> titles(homeTab().allVideos).contains("beach.mp4"));
        // The list keeps its order, and the renamed row's path now points at the new file.
        assertEquals(List.of("beach.mp4", "taken.mp4"), titles(homeTab().allVideos));
        assertEquals(beach.getPath(), homeTab().allVideos.get(0).getPath());

        AppDriver.tap(item(grid, 0).findViewById(R.id.album_more));
        tap(dialog(VideoOptionsSheet.class), R.id.btn_details);
        VideoInfoDialog info = dialog(VideoInfoDialog.class);
        assertEquals("Name: beach.mp4", ((TextView) info.requireDialog().findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("Path: " + beach.getPath(), ((TextView) info.requireDialog().findViewById(R.id.tv_video_path)).getText().toString());
        // 1572864 bytes is 1572864 / 1048576 = 1.5 MB, shown with two decimals.
        assertEquals("Size: 1.50MB", ((TextView) info.requireDialog().findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals("Created: Jun 10, 2024", ((TextView) info.requireDialog().findViewById(R.id.tv_date_created)).getText().toString());
        tap(info, R.id.tv_ok_btn);

        AppDriver.tap(item(grid, 0).findViewById(R.id.album_more));
        tap(dialog(VideoOptionsSheet.class), R.id.btn_share);
        // Share starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        AppDriver.tap(item(grid, 0).findViewById(R.id.album_more));
        tap(dialog(VideoOptionsSheet.class), R.id.btn_delete);
        // The delete dialog's OK removes the video.
        tap(dialog(DeleteVideoDialog.class), R.id.tv_ok_btn);
        AppDriver.waitUntil("deleted from the list", () -> homeTab().allVideos.size() == 1);
        assertFalse(beach.exists());
        // getIdByPath gives 0, so the row is gone too.
        assertEquals(0, dao().getIdByPath(beach.getPath()));
        assertEquals(List.of("taken.mp4"), titles(homeTab().allVideos));
    }
}
