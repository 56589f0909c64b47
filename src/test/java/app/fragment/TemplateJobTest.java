/*
 * Drives the home screen's template tab end to end against a local JDK HTTP server, whose address
 * replaces ThemeModel.BASE_URL before each test. Each test taps through the real screens with the
 * AppDriver and GridJobTest helpers, then checks the fragment in each container, the files on
 * disk, the dialog and tab state, and the intent sent to VideoMakeActivity. The server logs every
 * requested path in requests, so a test can check which theme file was fetched. The flows covered
 * are a download followed by photo picking, reordering and cropping, a rebuild of the reorder
 * screen, slot counts against each template's photo limit, a rewarded-ad unlock, and a failed
 * download.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.VideoMakeActivity;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.dallavan.vmaker21.model.TemplateModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.TemplateFactory;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TemplateJobTest {
    /**
     * Bound to port 0, so the OS picks a free port for each test; it is stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Filled by the server's handler with each request path, in arrival order.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Theme files under /mov/; nothing under /gone/.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One catch-all context logs every path. Only paths under /mov/ succeed, with a 3000-byte
        // body; any other path gets a 404.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            boolean found = exchange.getRequestURI().getPath().startsWith("/mov/");
            // A length of -1 tells HttpServer that no body follows, which suits the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 3000 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes exactly the length declared above: 3000 zero bytes on success, nothing on
                // a 404.
                out.write(new byte[found ? 3000 : 0]);
            }
        });
        server.start();
        // The trailing slash lets the app append its relative theme path directly, which gives
        // requests such as "/mov/0. Christmas Eve.mov" as asserted below; the failure test appends
        // "gone/", so its paths start with /gone/ and get a 404.
        ThemeModel.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** The home screen's template tab. */
    private TemplateFragment templateTab(HomeActivity home) {
        // Grants the permission before the tab switch, so the tab is created with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(home.findViewById(R.id.iv_template));
        // Returns null if no fragment carries tag "f2"; the cast throws if another type does.
        return (TemplateFragment) home.getSupportFragmentManager().findFragmentByTag("f2");
    }

    @Test
    public void templateIsDownloadedThenFilledReorderedAndOpenedInTheMaker() throws Exception {
        // Seventeen photos leave exactly one unpicked once the template's 16 are chosen, and the
        // replace step below uses that spare photo.
        HomeActivity home = GridJobTest.homeWithPhotos("tpl", 17);
        TemplateFragment templates = templateTab(home);
        TemplateModel christmasEve = templates.templates.get(0);

        // Not on the device: the tap downloads it; closing the finished dialog opens the gallery.
        AppDriver.tapItem(templates.recyclerView, 0);
        // Dialogs are looked up by the tag they are shown with, their simple class name.
        DownloadProgressDialog download = (DownloadProgressDialog) home.getSupportFragmentManager().findFragmentByTag(DownloadProgressDialog.class.getSimpleName());
        // Polls, because the download finishes asynchronously.
        AppDriver.waitUntil("download", () -> download.downloadDone);
        assertTrue(requests.contains("/mov/0. Christmas Eve.mov"));
        assertTrue(new File(christmasEve.getPathFile()).exists());
        AppDriver.tap(download.getDialog().findViewById(R.id.iv_close));
        // Lets the dialog dismissal and the gallery transaction settle before the gallery is read.
        AppDriver.idle(500);

        // The gallery asks for the template's photo count: Next refuses 15 of 16.
        GalleryFragment gallery = GridJobTest.pickPhotos(home, 15);
        assertEquals(GalleryFragment.MODE_TEMPLATE, gallery.type);
        // The gallery's limit is taken from the template: 16 photos.
        assertEquals(16, gallery.maxCount);
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        // With 15 of 16 picked, Next does nothing and the gallery stays in the container.
        assertEquals(gallery, home.getSupportFragmentManager().findFragmentById(R.id.container_home));
        // Adapter position 15 is the 16th photo, which completes the selection.
        AppDriver.tapItem(gallery.rvPicture, 15);
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        ReorderFragment reorder = (ReorderFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        assertEquals(16, reorder.outputModels.size());

        // Replace the first photo with the one left over.
        AppDriver.tap(GridJobTest.row(reorder.recyclerView, 0).itemView.findViewById(R.id.iv_replace));
        // Zero picks: the helper only returns the single-pick gallery that the replace tap opened.
        GalleryFragment pick = GridJobTest.pickPhotos(home, 0);
        assertEquals(GalleryFragment.MODE_PICK_SINGLE, pick.type);
        String left = null;
        // Scans for the first displayed photo that the template gallery did not select, taps it
        // and keeps its path.
        for (int i = 0; i < pick.displayedItems.size(); i++) {
            if (!gallery.selectedPaths.contains(pick.displayedItems.get(i).getPath())) {
                left = pick.displayedItems.get(i).getPath();
                AppDriver.tapItem(pick.rvPicture, i);
                break;
            }
        }
        assertEquals(reorder, home.getSupportFragmentManager().findFragmentById(R.id.container_home));
        // The picked photo takes slot 0 in place of the old one.
        assertEquals(left, reorder.outputModels.get(0).getPath());

        // Preview the second photo, then crop it.
        AppDriver.tap(GridJobTest.row(reorder.recyclerView, 1).itemView.findViewById(R.id.view_click));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.reorder_container) instanceof PhotoPreviewFragment);
        home.onBackPressed();
        AppDriver.idle(500);
        // Saved before cropping, because a cropped photo gets a new path, which is how the wait
        // below notices the crop.
        String second = reorder.outputModels.get(1).getPath();
        AppDriver.tap(GridJobTest.row(reorder.recyclerView, 1).itemView.findViewById(R.id.iv_edit));
        AppDriver.waitUntil("crop screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof CropFragment);
        CropFragment crop = (CropFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        AppDriver.tap(crop.requireView().findViewById(R.id.tv_apply));
        AppDriver.waitUntil("cropped photo", () -> !second.equals(reorder.outputModels.get(1).getPath()));
        assertTrue(new File(reorder.outputModels.get(1).getPath()).exists());

        // Done opens the maker with the template and the photos in their new order.
        AppDriver.waitUntil("back on the reorder screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.container_home) == reorder);
        // A long press drags the first photo over the second: they swap, and each shows its new number.
        AppDriver.dragItem(reorder.recyclerView, 0, reorder.recyclerView.getChildAt(0).getWidth() * 1.2f);
        assertEquals(left, reorder.outputModels.get(1).getPath());
        for (int i = 0; i < 2; i++) {
            TextView number = reorder.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_img_idx);
            // Labels are 1-based and two digits: position 0 shows "01", position 1 shows "02".
            assertEquals("0" + (i + 1), number.getText().toString());
        }
        AppDriver.tap(reorder.requireView().findViewById(R.id.iv_done));
        // Reads the intent the activity tried to start; Robolectric does not launch it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoMakeActivity.class.getName(), next.getComponent().getClassName());
        TemplateModel sent = next.getParcelableExtra("com.dallavan.KEY_PUT_TEMPLATE");
        assertEquals(christmasEve.getPathFile(), sent.getPathFile());
        List<GalleryModel> sentPhotos = next.getParcelableArrayListExtra("com.dallavan.KEY_PUT_GALLERYS");
        assertEquals(16, sentPhotos.size());
        assertEquals(left, sentPhotos.get(1).getPath());
        // Slot 0 now holds the cropped file, whose path differs from the second photo's path
        // before the crop.
        assertNotEquals(second, sentPhotos.get(0).getPath());
    }

    @Test
    public void theReorderScreenRebuiltWithoutItsPhotosCloses() throws Exception {
        AppDriver.prepare();
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.idle(500);
        // Called after the activity is set up, so the steps that follow run against that state.
        AppDriver.freshProcess();
        AppDriver.addPhotos("tpl", 16);
        // Registers external storage as 1<<20 blocks (1,048,576) with 1<<19 (524,288) free and
        // available, so space queries on it return nonzero values.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        TemplateFragment templates = templateTab(controller.get());
        // A 100-byte file at the template's path makes it present on the device, so the tap goes
        // straight to the gallery instead of downloading.
        try (OutputStream out = new java.io.FileOutputStream(templates.templates.get(0).getPathFile())) {
            out.write(new byte[100]);
        }
        AppDriver.tapItem(templates.recyclerView, 0);
        GalleryFragment gallery = GridJobTest.pickPhotos(controller.get(), 16);
        // All 16 photos are picked, so Next is accepted and opens the reorder screen.
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof ReorderFragment);

        // The device turns: the system rebuilds the screens, without the photos or the template's listener.
        controller.recreate();
        AppDriver.idle(500);
        // Passes when the container holds any other fragment or none at all.
        assertTrue(!(controller.get().getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof ReorderFragment));
    }

    @Test
    public void noTemplateAsksForFewerPhotosThanItsScenesHoldSlots() {
        // The maker hands out the photos one per slot, in scene order. (Heart beat asks for 20 and holds 16.)
        for (TemplateModel template : TemplateFactory.createTemplates(RuntimeEnvironment.getApplication())) {
            // Adds up the media slots over all the template's scenes.
            int slots = 0;
            for (SceneMode scene : template.getSceneModes()) {
                slots += scene.getMediaModels().size();
            }
            // The title is the failure message, so a failing template is named; each template must
            // also have at least one slot.
            assertTrue(template.getTitle(), slots <= template.getMaxPic() && slots > 0);
        }
    }

    @Test
    public void aLockedTemplateIsUnlockedByTheRewardedAdAndThenDownloaded() throws Exception {
        HomeActivity home = AppDriver.home();
        TemplateFragment templates = templateTab(home);
        // The test expects the template at index 3 to start locked behind a rewarded ad.
        TemplateModel locked = templates.templates.get(3);
        assertTrue(locked.isRewardAds());
        View row = GridJobTest.row(templates.recyclerView, 3).itemView;
        // The row shows the watch-ads badge while the template is locked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_watch_ads).getVisibility());

        AppDriver.tap(row);
        RewardAdsDialog dialog = (RewardAdsDialog) home.getSupportFragmentManager().findFragmentByTag(RewardAdsDialog.class.getSimpleName());
        // In this test the tap on the watch button clears the lock at once.
        AppDriver.tap(dialog.getDialog().findViewById(R.id.btn_watch_ads));
        assertTrue(!locked.isRewardAds());
        // The row is looked up again because the adapter rebinds it; the badge becomes INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, GridJobTest.row(templates.recyclerView, 3).itemView.findViewById(R.id.view_watch_ads).getVisibility());
        DownloadProgressDialog download = (DownloadProgressDialog) home.getSupportFragmentManager().findFragmentByTag(DownloadProgressDialog.class.getSimpleName());
        // The download dialog that opens right after the unlock is for the same template file.
        assertEquals(locked.getPathFile(), ((ThemeModel) download.baseModel).getPathFile());
        // The tab stays in STATE_DOWNLOADING while the dialog is open.
        assertEquals(TemplateFragment.STATE_DOWNLOADING, templates.getState());
    }

    @Test
    public void aFailedTemplateDownloadSaysSoLeavesNoFileAndFreesTheTabs() throws Exception {
        // Every theme request now starts with /gone/, so the server answers each one with a 404.
        ThemeModel.BASE_URL += "gone/";
        HomeActivity home = AppDriver.home();
        TemplateFragment templates = templateTab(home);
        AppDriver.tapItem(templates.recyclerView, 0);
        // Polls until the toast appears, because the failure is reported asynchronously.
        AppDriver.waitUntil("failure toast", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag(DownloadProgressDialog.class.getSimpleName()));
        assertEquals(TemplateFragment.STATE_IDLE, templates.getState());
        // No partial file is left at the template's path.
        assertTrue(!new File(templates.templates.get(0).getPathFile()).exists());
        // The container stays empty, so no gallery was opened after the failure.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.container_home));
    }
}
