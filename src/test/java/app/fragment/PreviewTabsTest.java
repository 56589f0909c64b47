/*
 * Robolectric tests that open the preview editor through the home screen and drive its tabs:
 * frames, themes, background, effects, stickers and text, and music. A local HttpServer answers
 * every request by the path's suffix, and each test points the app's static URL fields at it
 * through url(). Shared helpers switch tabs, bind list rows, find shown fragments, wait out
 * downloads and rewarded ads, and replay touches on the timeline or on views. Static state that a
 * test changes is put back before the test ends, such as the frame list and the purchase flag.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.activity.PreviewJobTest;
import com.bs.tech.hsticker2.BaseSticker;
import com.btech.amplituda.AmplitudaResult;
import com.dallavan.vmaker21.MyApplication;
import com.bs.tech.hsticker2.DrawableSticker;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.MediaShowView;
import com.dallavan.vmaker21.custom.view.timelineview.StickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TimelineItemView;
import com.dallavan.vmaker21.fragment.text.ColorBackgroundFragment;
import com.dallavan.vmaker21.fragment.text.FontListFragment;
import com.dallavan.vmaker21.fragment.text.TextArtFragment;
import com.dallavan.vmaker21.fragment.text.TextStyleTabsFragment;
import com.dallavan.vmaker21.fragment.text.TextToolFragment;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.dallavan.vmaker21.utils.FrameHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adapters.PreviewPagerAdapter;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.CachedJsonTask;
import app.media2.MusicInfoTask;
import app.media2.StorageUtils;
import sticker.text.TextSticker;
import textinput.InputTextFragment;
import testing.AppDriver;

/** The editor's tabs (frames, themes, music, stickers and text, effects, background) from the preview screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTabsTest {
    /**
     * Restarted for every test on a port the OS picks, so URLs are only valid within one test.
     */
    private HttpServer server;
    /**
     * Set by preview(); null until a test calls it.
     */
    private PreviewActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which url() reads back. A backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path, so any asset URL the app builds is answered.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Worked example: ".../frames/frame_locked.png" gets a 360 px PNG, a ".zip" gets 13
            // PNGs and a ".wav" gets 10 s of tone. A ".json" gets CATALOGUE, and any other path is
            // echoed back as its own bytes.
            byte[] body = path.endsWith(".zip") ? zipOfPngs(13) : path.endsWith(".wav") ? wav(10) : path.endsWith(".png") ? png(360)
                    : path.endsWith(".json") ? CATALOGUE.getBytes() : path.getBytes();
            // Any path containing "missing" gets a 404, and the -1 length sends no body. theme(4,
            // "missing/") relies on this.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops with no delay, so the next test's server starts clean.
        server.stop(0);
    }

    /**
     * One track, with a 10000 ms duration that matches the 10 s tone wav(10) serves.
     */
    private static final String CATALOGUE = "{\"url_prefix\":\"\",\"list\":["
            + "{\"name\":\"Tide.wav\",\"title\":\"Tide\",\"thumbnail\":\"tide.jpg\",\"duration\":10000,\"prior\":1}]}";

    /** A track as the server holds it: a sine tone of the given seconds, 8 kHz mono 16-bit WAV. */
    private static byte[] wav(int seconds) {
        // 8000 samples a second, so 10 s gives 80000 samples and 160000 data bytes.
        int samples = 8000 * seconds;
        // A 44-byte header, then 2 bytes per 16-bit sample.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header: RIFF size 36 + data, a 16-byte fmt chunk, PCM (1), one channel,
        // 8000 Hz, byte rate 16000 (8000 x 2), block align 2, 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // A sine with period 20π, about 63 samples or 127 Hz. Its amplitude climbs from 0
            // towards 8000 within each second, because i % 8000 restarts every 8000 samples.
            b.putShort((short) (8000 * Math.sin(i / 10.0) * (i % 8000) / 8000));
        }
        return b.array();
    }

    /** A background set as the server holds it: s1.png .. sN.png in a zip. */
    private static byte[] zipOfPngs(int count) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= count; i++) {
                // Entries are named s1.png to sN.png, each an 8x8 PNG compressed straight into the
                // zip stream.
                zip.putNextEntry(new ZipEntry("s" + i + ".png"));
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        return bytes.toByteArray();
    }

    /** A square picture of size px, as a frame is served. */
    private static byte[] png(int size) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private String url(String path) {
        // path is appended after a slash, so callers pass it without a leading one.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Home first (it sets up ads and copies the frames), then the editor with three photos, as the gallery opens it. */
    private void preview() throws Exception {
        // Every media source reports 10000 ms, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AppDriver.home();
        activity = PreviewJobTest.openEditor(AppDriver.addPhotos("Tabs", 3));
    }

    /**
     * Taps the tab row at position menu, checks that the pager followed, and returns that page's
     * fragment.
     */
    private Fragment tab(int menu) {
        RecyclerView tabs = activity.tabRecycler;
        AppDriver.tap(item(tabs, menu));
        assertEquals(menu, activity.viewPager.getCurrentItem());
        return activity.getFragmentAt(menu);
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling brings the row in, and the idle lets it lay out. Without a view holder, the
        // next line throws NullPointerException.
        list.scrollToPosition(position);
        AppDriver.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searches only the activity's own fragment list, not child fragment managers; answers null
     * when nothing matches.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Same search as find, but a missing fragment fails the test with the class name.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        T f = find(type);
        assertNotNull(type.getSimpleName(), f);
        return f;
    }

    /** Waits for a download on the downloader's thread, then closes its dialog with the close button. */
    private void finishDownload() throws Exception {
        DownloadProgressDialog dialog = shown(DownloadProgressDialog.class);
        // downloadDone is set by the downloader; the wait ends only once it is true.
        AppDriver.waitUntil("download", () -> dialog.downloadDone);
        AppDriver.tap(dialog.requireDialog().findViewById(R.id.iv_close));
    }

    private void watchRewardedAd() {
        AppDriver.tap(shown(RewardAdsDialog.class).requireDialog().findViewById(R.id.btn_watch_ads));
        // Idles 3 s so the rewarded flow can finish before the test goes on.
        AppDriver.idle(3000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void lockedFrameIsUnlockedByARewardedAdDownloadedAndApplied() throws Exception {
        // A fresh process, so state kept by earlier tests does not carry over.
        AppDriver.freshProcess();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), StorageUtils.FRAMES_FOLDER);
        File frameFile = new File(dir, "frame_locked.png");
        // The frame's URL points at the local server, which answers the .png with a 360 px square;
        // the frame file does not exist yet.
        FrameModel locked = new FrameModel(9, StorageUtils.FRAMES_FOLDER, 9, true, "", url("frames/frame_locked.png"),
                new File(dir, "temp_frame_locked.png").getPath(), frameFile.getPath());
        // Added to the shared frame list before the editor opens; the test taps the last position,
        // expecting it there.
        FrameHolder.getInstance(RuntimeEnvironment.getApplication()).getFrameList().add(locked);
        preview();
        ThemeFragment frames = (ThemeFragment) tab(PreviewPagerAdapter.FRAME_MENU);
        int position = frames.themes.size() - 1;

        AppDriver.tap(item(frames.themeRecycler, position));
        // Tapping the locked frame alone downloads nothing.
        assertFalse(frameFile.exists());
        watchRewardedAd();
        finishDownload();

        assertTrue(frameFile.exists());
        // The frame definition is a JSON object holding only the downloaded file's path.
        assertEquals("{\"path\":\"" + frameFile.getPath() + "\"}", activity.frameDefJson);
        assertEquals(View.VISIBLE, activity.framePreview.getVisibility());
        // Drawn over the preview, the frame leaves the tab menu and its pages on the screen.
        AppDriver.waitUntil("frame drawn", () -> activity.framePreview.getDrawable() != null);
        // Each menu's on-screen bounds must be non-empty and must end within the rendered screen's
        // height.
        Bitmap screen = AppDriver.screen(activity, "preview-frame");
        for (View menu : new View[]{activity.tabRecycler, activity.viewPager}) {
            android.graphics.Rect bounds = AppDriver.bounds(menu);
            assertTrue(bounds.toShortString(), !bounds.isEmpty() && bounds.bottom <= screen.getHeight());
        }
        // Position 0 takes the frame off again.
        AppDriver.tap(item(frames.themeRecycler, 0));
        // An empty string means no frame is applied.
        assertEquals("", activity.frameDefJson);
        // The frame list belongs to a singleton, so the frame is removed to keep it out of later
        // tests.
        FrameHolder.getInstance(RuntimeEnvironment.getApplication()).getFrameList().remove(locked);
    }

    /** The editor's theme at index, its files fetched from base on the local server. */
    private ThemeModel theme(int index, String base) throws Exception {
        // BASE_URL is static and set before the editor opens, so the theme's file URLs are built
        // on the local server.
        ThemeModel.BASE_URL = url(base);
        preview();
        return ((ThemeFragment2) tab(PreviewPagerAdapter.THEME_MENU)).themes.get(index);
    }

    private RecyclerView themeList() {
        // Read through the pager's fragment each time, without switching tabs.
        return ((ThemeFragment2) activity.getFragmentAt(PreviewPagerAdapter.THEME_MENU)).themeList;
    }

    @Test
    public void freeThemeIsDownloadedAndBecomesTheMovieInput() throws Exception {
        // Index 1 is a free theme, so no rewarded ad comes before the download.
        ThemeModel free = theme(1, "");
        assertFalse(free.isRewardAds());

        AppDriver.tap(item(themeList(), 1));
        // Gives the download dialog time to appear before finishDownload looks for it.
        AppDriver.idle(500);
        finishDownload();

        assertTrue(new File(free.getPathFile()).exists());
        // The temporary download path is gone once the file is in place.
        assertFalse(new File(free.getPathFileTemp()).exists());
        // The theme is applied by putting its file's path in movieDefJson.
        assertEquals(free.getPathFile(), activity.movieDefJson);

        // None takes it off; once the renderer reports its buffer again, the list takes the next tap.
        AppDriver.tap(item(themeList(), 0));
        // Tapping position 0 takes the theme off and leaves movieDefJson empty.
        assertEquals("", activity.movieDefJson);
        // No renderer runs under Robolectric, so the test reports the buffer itself.
        activity.muxer.onSurfaceReady();
        AppDriver.tap(item(themeList(), 1));
        assertEquals(free.getPathFile(), activity.movieDefJson);
    }

    @Test
    public void backgroundFromAGradientADownloadedSetAndTheUsersCroppedAndBlurredPhoto() throws Exception {
        // The background sets are fetched under this static URL; the trailing slash lets the set's
        // file name be appended.
        BackgroundFragment.BACKGROUND_URL = url("background/");
        // Half the blocks free and available, so a storage check before the download passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        preview();
        BackgroundFragment bg = (BackgroundFragment) tab(PreviewPagerAdapter.BG_MENU);

        // Parent row 1 and child row 1 give a gradient, which must leave a live bitmap.
        AppDriver.tap(item(bg.parentRecycler, 1));
        AppDriver.tap(item(bg.childRecycler, 1));
        assertEquals(BackgroundModel.BackgroundType.BG_GRADIENT.value, bg.getSelectedBackground().getType());
        assertTrue(bg.getCurrentBitmap() != null && !bg.getCurrentBitmap().isRecycled());

        // Valentine is free: the download button fetches the set, which then lists its pictures.
        AppDriver.tap(item(bg.parentRecycler, 2));
        // A set that has not been downloaded shows its download layout instead of the pictures.
        assertEquals(View.GONE, bg.childRecycler.getVisibility());
        AppDriver.tap(bg.downloadButton);
        // The set's zip holds 13 pictures; the list is expected to reach 14 entries.
        AppDriver.waitUntil("set listed", () -> bg.backgrounds.size() == 14);
        AppDriver.tap(item(bg.childRecycler, 1));
        assertTrue(new File(activity.backgroundModel.getPath()).exists());
        // Picking the first picture applies the file unzipped into the set's own folder.
        assertTrue(activity.backgroundModel.getPath().endsWith("valentine/s1.png"));
        // Found on the device afterwards: no download layout when the set is opened again.
        AppDriver.tap(item(bg.parentRecycler, 1));
        // Leaving the set and opening it again shows the pictures straight away, because they are
        // found on the device.
        AppDriver.tap(item(bg.parentRecycler, 2));
        assertEquals(View.VISIBLE, bg.childRecycler.getVisibility());
        assertEquals(14, bg.backgrounds.size());

        // The user's own photo: picked in the gallery, cropped square, then blurred.
        AppDriver.tap(item(bg.parentRecycler, 0));
        // Child row 1 in the user's group opens the gallery to pick a photo.
        AppDriver.tap(item(bg.childRecycler, 1));
        GalleryFragment gallery = shown(GalleryFragment.class);
        AppDriver.waitUntil("gallery", () -> gallery.rvPicture.getAdapter().getItemCount() > 0);
        AppDriver.tap(item(gallery.rvPicture, 0));
        // The crop screen opens after a photo is picked, and its apply button finishes the crop.
        AppDriver.waitUntil("crop", () -> find(CropFragment.class) != null);
        AppDriver.tap(shown(CropFragment.class).requireView().findViewById(R.id.tv_apply));
        // Waits until the selection is the user's own photo and the activity applies that same
        // path.
        AppDriver.waitUntil("own photo", () -> bg.getSelectedBackground().isChooseFromUserStorage()
                && bg.getSelectedBackground().getPath().equals(activity.backgroundModel.getPath()));
        BackgroundModel own = bg.getSelectedBackground();
        assertTrue(new File(own.getPath()).exists());

        AppDriver.tap(item(bg.childRecycler, 1));
        // A second tap on the already selected photo switches it to blur editing.
        assertEquals(BackgroundModel.EditMode.BLUR.value, own.getEditMode());
        // Back commits the blur (a second tap would wait for the panel's reveal animation, which
        // only a device's render thread ends).
        activity.onBackPressed();
        AppDriver.waitUntil("blur", () -> activity.backgroundModel.getPath().contains("blur_")
                && new File(activity.backgroundModel.getPath()).exists());
        // 8 is the blur level the fragment applies.
        assertEquals(8, own.getBlur());
    }

    @Test
    public void gradientStaysShownWhenThePhotoPickerIsLeftAndAnEmptySetFolderOffersTheDownload() throws Exception {
        preview();
        // A new process: no blur panel animation left running by an earlier test holds the list's taps.
        app.media2.BackgroundHelper.loaded.set(false);
        // Opening the tab after resetting BackgroundHelper.loaded makes it load its data again.
        BackgroundFragment bg = (BackgroundFragment) tab(PreviewPagerAdapter.BG_MENU);
        AppDriver.tap(item(bg.parentRecycler, 1));
        AppDriver.tap(item(bg.childRecycler, 1));
        // This exact Bitmap object is kept, so the check below can test identity.
        Bitmap gradient = bg.getCurrentBitmap();
        assertNotNull(gradient);

        // The add-image slot opens the picker; leaving it keeps the gradient on the preview.
        AppDriver.tap(item(bg.parentRecycler, 0));
        AppDriver.tap(item(bg.childRecycler, 1));
        shown(GalleryFragment.class);
        AppDriver.waitUntil("gallery", () -> !GalleryFragment.isLoading());
        // Back leaves the picker without choosing a photo.
        activity.onBackPressed();
        AppDriver.idle(500);
        assertNull(find(GalleryFragment.class));
        // The very same bitmap, not recycled, must still back the preview.
        assertSame(gradient, bg.getCurrentBitmap());
        assertFalse(gradient.isRecycled());

        // A set folder left empty (an unzip that failed) is not a downloaded set.
        assertTrue(new File(StorageUtils.getBackgroundDownloadPath(activity), "valentine").mkdirs());
        // Only an empty folder exists for the set, so opening it must offer the download, not the
        // pictures.
        AppDriver.tap(item(bg.parentRecycler, 2));
        assertEquals(View.GONE, bg.childRecycler.getVisibility());
        assertEquals(View.VISIBLE, bg.requireView().findViewById(R.id.layout_download_bg).getVisibility());
    }

    /** A touch on the timeline at an item: name label centre, shifted by dx. */
    private static void touch(MediaShowView timeline, int action, TimelineItemView item, int dx) {
        // The centre of the item's name label in container coordinates, minus the timeline's
        // scroll, plus half its screenWidth, where the items begin.
        float x = item.getLeft() + item.getTvItemName().getLeft() + item.getTvItemName().getWidth() / 2f
                - timeline.getScrollX() + timeline.screenWidth / 2f + dx;
        // The item's vertical centre, moved by the container's top and the timeline's vertical
        // scroll.
        float y = item.getTop() + item.getHeight() / 2f + timeline.itemContainer.getTop() - timeline.getScrollY();
        // A downTime of 0 is given to every event, so only action and position tell events apart.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void effectIsAddedOverATimeRangeMovedAndRemovedOnTheTimeline() throws Exception {
        preview();
        EffectFragment effects = (EffectFragment) tab(PreviewPagerAdapter.EFFECT_MENU);

        AppDriver.tap(effects.requireView().findViewById(R.id.btn_add_eff));
        AddEffectFragment add = shown(AddEffectFragment.class);
        // The effect at position 2 of the group is picked, and later matched by its code.
        AppDriver.tap(item(add.childRecycler, 2).findViewById(R.id.iv_effect_child));
        AppDriver.tap(add.applyButton);
        assertNull(find(AddEffectFragment.class));
        assertEquals(1, activity.effects.size());
        EffectInfo effect = (EffectInfo) activity.effects.get(0);
        assertEquals(add.effectsInGroup.get(2).getEffectCode(), effect.getEffectCode());
        assertEquals(0L, effect.getInPoint());
        // Times are in microseconds, as the 2 s trim below shows: the new effect ends at 3 s.
        assertEquals(3000000L, effect.getOffset());

        // Long press on the item, drag it to the right, let go: it starts later on the timeline.
        MediaShowView timeline = effects.timelineView.mediaShowView;
        AppDriver.idle(500);
        TimelineItemView view = timeline.getItemView(0);
        touch(timeline, MotionEvent.ACTION_DOWN, view, 0);
        // 600 ms is longer than the platform's default long-press timeout, so the press becomes a
        // drag.
        AppDriver.idle(600);
        // Six moves of 10 px each reach dx = 60, and the finger lifts there.
        for (int dx = 10; dx <= 60; dx += 10) {
            touch(timeline, MotionEvent.ACTION_MOVE, view, dx);
        }
        touch(timeline, MotionEvent.ACTION_UP, view, 60);
        AppDriver.idle(500);
        assertTrue(effect.getInPoint() > 0);
        // The effect keeps its 3 s length, to within 0.1 s, after the move.
        assertEquals(3000000L, effect.getOffset() - effect.getInPoint(), 100000L);

        // The moved item stays selected; a tap deselects it, the next selects it again.
        assertEquals(effect, effects.selectedEffect);
        // Two taps in turn: the first deselects the effect, the second selects it again.
        for (int tap = 0; tap < 2; tap++) {
            AppDriver.idle(500);
            view = timeline.getItemView(0);
            touch(timeline, MotionEvent.ACTION_DOWN, view, 0);
            touch(timeline, MotionEvent.ACTION_UP, view, 0);
            assertEquals(tap == 0 ? null : effect, effects.selectedEffect);
        }
        AppDriver.tap(effects.requireView().findViewById(R.id.btn_remove_eff));
        assertTrue(activity.effects.isEmpty());
    }

    @Test
    public void stickerFromASetAndATextWithAFontGoOnThePreviewAndTheTimeline() throws Exception {
        preview();
        StickerFragment stickers = (StickerFragment) tab(PreviewPagerAdapter.STICKER_MENU);

        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_add_sticker));
        AddStickerFragment add = shown(AddStickerFragment.class);
        // The first sticker of the set is tapped, which closes the chooser.
        AppDriver.tap(item(add.stickerRecycler, 0).findViewById(R.id.sticker_img));
        assertNull(find(AddStickerFragment.class));
        assertEquals(1, activity.stickerInfos.size());
        StickerInfo info = (StickerInfo) activity.stickerInfos.get(0);
        // The first sticker of the first set.
        assertEquals("sticker/1/1.png", info.getPath());
        BaseSticker drawable = stickers.stickerView.getStickersList().get(0);
        assertTrue(drawable instanceof DrawableSticker);
        // The drawn sticker's times follow its timeline entry.
        assertEquals(info.getInPoint(), drawable.getStartTime());
        assertEquals(info.getOffset(), drawable.getEndTime());
        // A finger moves it on the preview; selected on the timeline, it gets an animation.
        PointF centre = drawable.getCenterPoint();
        // Worked example: a drag of (+30, +20) must move the sticker's centre by the same amount,
        // to within half a pixel.
        drag(stickers.stickerView, centre.x, centre.y, centre.x + 30, centre.y + 20);
        assertEquals(centre.x + 30, drawable.getCenterPoint().x, 0.5f);
        assertEquals(centre.y + 20, drawable.getCenterPoint().y, 0.5f);
        MediaShowView timeline = stickers.timelineView.mediaShowView;
        // A down then an up on the item, with no move, selects it.
        touch(timeline, MotionEvent.ACTION_DOWN, timeline.getItemView(0), 0);
        touch(timeline, MotionEvent.ACTION_UP, timeline.getItemView(0), 0);
        assertEquals(info, stickers.selectedInfo);
        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_animation_sticker));
        StickerAnimationFragment animation = shown(StickerAnimationFragment.class);
        AppDriver.tap(item(animation.recyclerView, 2));
        AppDriver.tap(animation.requireView().findViewById(R.id.tv_apply));
        // Animation row 2 gives animation code 2.
        assertEquals(2, drawable.getAnimationCode());

        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_add_text));
        InputTextFragment input = shown(InputTextFragment.class);
        ((EditText) input.requireView().findViewById(R.id.edit_text)).setText("Hello");
        AppDriver.tap(input.requireView().findViewById(R.id.btn_accept));
        TextToolFragment tool = shown(TextToolFragment.class);
        // Child pages are tagged "f" plus the page's position: "f0" for fonts, "f1" for style,
        // "f2" for art.
        FontListFragment fonts = (FontListFragment) tool.getChildFragmentManager().findFragmentByTag("f0");
        // Waits for more than one font, so that row 1 exists.
        AppDriver.waitUntil("fonts", () -> fonts.recyclerView.getAdapter() != null && fonts.recyclerView.getAdapter().getItemCount() > 1);
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_art));
        TextArtFragment art = (TextArtFragment) tool.getChildFragmentManager().findFragmentByTag("f2");
        AppDriver.waitUntil("art", () -> art.artRecycler.getAdapter() != null && art.artRecycler.getAdapter().getItemCount() > 0);
        AppDriver.tap(item(art.artRecycler, 0));
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_font));
        AppDriver.tap(item(fonts.recyclerView, 1));
        // The style page's letter spacing slider spaces the letters, not the lines.
        TextSticker text = (TextSticker) stickers.stickerView.getStickersList().get(1);
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_color));
        TextStyleTabsFragment style = (TextStyleTabsFragment) tool.getChildFragmentManager().findFragmentByTag("f1");
        AppDriver.tap(item(style.recyclerView, 4));
        // Tab 4 of the style page holds the letter-spacing slider.
        SeekBar letters = style.findTabFragment(4).requireView().findViewById(R.id.seek_bar_letter_spacing);
        // A drag from the slider's left edge to its middle, at half its height.
        drag(letters, 0, letters.getHeight() / 2f, letters.getWidth() / 2f, letters.getHeight() / 2f);
        assertTrue(letters.getProgress() > 0);
        // letterSpacing is progress / 100; for example, progress 50 gives 0.5.
        assertEquals(letters.getProgress() / 100f, text.letterSpacing, 0.001f);
        assertEquals(0f, text.lineSpacingExtra, 0f);
        // The background page's colour fills the text's background.
        AppDriver.tap(item(style.recyclerView, 1));
        ColorBackgroundFragment background = (ColorBackgroundFragment) style.findTabFragment(1);
        // Waits for at least three colours, so that row 2 exists.
        AppDriver.waitUntil("colours", () -> background.colors.size() > 2);
        AppDriver.tap(item(background.recyclerView, 2));
        // The picked colour entry becomes the text's fill gradient.
        assertEquals(background.colors.get(2), text.getFillGradient());
        // Blank text from the keyboard is refused; cancelled, the text keeps its title.
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_keyboard));
        InputTextFragment retype = shown(InputTextFragment.class);
        ((EditText) retype.requireView().findViewById(R.id.edit_text)).setText("   ");
        // Accepting blank text leaves the input open, so the cancel button is still there to tap.
        AppDriver.tap(retype.requireView().findViewById(R.id.btn_accept));
        AppDriver.tap(retype.requireView().findViewById(R.id.btn_cancel));
        assertEquals("Hello", ((TextStickerInfo) activity.stickerInfos.get(1)).getTitle());
        // Accepting the tool closes it, which leaves two sticker entries.
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_accept));
        assertNull(find(TextToolFragment.class));

        assertEquals(2, activity.stickerInfos.size());
        assertEquals("Hello", text.getText());
        // The font path is the one at row 1 of the font list.
        assertEquals(fonts.fonts.get(1).font_path, text.fontPath);
        assertTrue(text.getArt() != null);
        // The text sticker ends where its timeline entry ends.
        assertEquals(((TextStickerInfo) activity.stickerInfos.get(1)).getOffset(), text.getEndTime());
    }

    @Test
    public void cancelledStickerAnimationLeavesTheStickersOwn() throws Exception {
        preview();
        StickerFragment stickers = (StickerFragment) tab(PreviewPagerAdapter.STICKER_MENU);
        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_add_sticker));
        AppDriver.tap(item(shown(AddStickerFragment.class).stickerRecycler, 0).findViewById(R.id.sticker_img));
        BaseSticker drawable = stickers.stickerView.getStickersList().get(0);
        // Keeps the sticker's current animation code to compare after cancelling.
        int own = drawable.getAnimationCode();
        PointF centre = drawable.getCenterPoint();
        // A drag with no movement, in effect a tap on the sticker.
        drag(stickers.stickerView, centre.x, centre.y, centre.x, centre.y);
        MediaShowView timeline = stickers.timelineView.mediaShowView;
        touch(timeline, MotionEvent.ACTION_DOWN, timeline.getItemView(0), 0);
        touch(timeline, MotionEvent.ACTION_UP, timeline.getItemView(0), 0);

        // Another animation is previewed, then Cancel: the sticker keeps the one it had.
        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_animation_sticker));
        StickerAnimationFragment animation = shown(StickerAnimationFragment.class);
        // Picks a row other than the sticker's own code, so the preview visibly changes it.
        AppDriver.tap(item(animation.recyclerView, own == 2 ? 3 : 2));
        assertTrue(drawable.getAnimationCode() != own);
        AppDriver.tap(animation.requireView().findViewById(R.id.tv_cancel));
        assertNull(find(StickerAnimationFragment.class));
        // Cancel puts back the code the sticker had before the preview.
        assertEquals(own, drawable.getAnimationCode());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a step in halves: down at 0, moves at 1/2 and 1, up at 1. For
        // example, a drag from 0 to 100 goes through 0, 50, 100 and 100.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            // Every event shares the same downTime and eventTime t.
            MotionEvent event = MotionEvent.obtain(t, t, step[0], fromX + (toX - fromX) * step[1] / 2, fromY + (toY - fromY) * step[1] / 2, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void trackFromTheOnlineLibraryIsDownloadedCutOnItsWaveformAndSetAsTheSoundtrack() throws Exception {
        // A fresh process, so no music state kept by earlier tests carries over.
        AppDriver.freshProcess();
        // The catalogue is read from the local server's JSON.
        MusicInfoTask.DATA_URL = url("music_info.json");
        // %s is filled in with a name, so the request lands on the local server.
        CachedJsonTask.URL_FORMAT = url("music/%s");
        // An empty list, so only the catalogue's one track can appear.
        MyApplication.musicModels = new ArrayList<>();
        preview();
        MusicInfoTask.DATA_URL = url("music_info.json");
        MusicFragment music = (MusicFragment) tab(PreviewPagerAdapter.MUSIC_MENU);

        AppDriver.tap(music.requireView().findViewById(R.id.btn_change_song));
        EditorFragment editor = shown(EditorFragment.class);
        MusicChangeFragment3 library = (MusicChangeFragment3) editor.getFragmentAt(0);
        // Waits for exactly the one track in CATALOGUE.
        AppDriver.waitUntil("library", () -> library.musicList != null && library.musicList.size() == 1);
        AppDriver.assertCovers(activity, "music-chooser", editor.requireView(), music.requireView().findViewById(R.id.btn_change_song));
        MusicModel tide = library.musicList.get(0);
        // The row's title reads on what the screen shows behind it.
        android.widget.TextView title = item(library.recyclerView, 0).findViewById(R.id.text_music_change_title);
        assertEquals("Tide", title.getText().toString());
        android.graphics.Rect at = AppDriver.bounds(title);
        // Reads the rendered pixel 2 px left of the title's bounds, at its vertical centre, as the
        // colour behind the text.
        int behind = AppDriver.screen(activity, "music-library").getPixel(at.left - 2, at.centerY());
        assertTrue(Integer.toHexString(behind), contrast(title.getCurrentTextColor(), behind) >= 4.5);

        // The catalogue marks it VIP: a rewarded ad unlocks the download.
        AppDriver.tap(item(library.recyclerView, 0).findViewById(R.id.view_click));
        watchRewardedAd();
        finishDownload();
        // The track is in its final file and the temporary file is gone.
        assertTrue(new File(tide.getPath()).exists());
        assertFalse(new File(tide.getPathFileTemp()).exists());

        // Downloaded: a second tap opens the cutter, which draws the track's waveform.
        AppDriver.tap(item(library.recyclerView, 0).findViewById(R.id.view_click));
        MusicCutFragment2 cut = shown(MusicCutFragment2.class);
        AppDriver.waitUntil("waveform", () -> cut.waveformSeekBar.getVisibility() == View.VISIBLE && cut.cachedResult != null);
        // 10 s of WAV is measured as 10000 ms.
        assertEquals(10000L, cut.cachedResult.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS));
        int width = cut.waveformSeekBar.getWidth();
        float y = cut.waveformSeekBar.getHeight() / 2f;
        // Worked example on the 10000 ms track: the start handle moved to 20% of the width gives
        // 2000 ms, and the end handle moved to 70% gives 7000 ms.
        drag(cut.waveformSeekBar, 0, y, width * 0.2f, y);
        drag(cut.waveformSeekBar, width, y, width * 0.7f, y);
        AppDriver.tap(cut.requireView().findViewById(R.id.tv_btn_use));
        AppDriver.idle(500);

        assertNull(find(EditorFragment.class));
        MusicModel soundtrack = activity.musicModel;
        assertEquals(tide.getPath(), soundtrack.getPath());
        // Positions are checked to within 100 ms of 2000 and 7000.
        assertEquals(2000, soundtrack.getStartPos(), 100);
        assertEquals(7000, soundtrack.getEndPos(), 100);
        assertTrue(activity.audioDefJson.contains("\"fileName\":\"" + tide.getPath() + "\""));
        // The JSON gives startPos in seconds, so 2000 ms starts with "2.".
        assertTrue(activity.audioDefJson.contains("\"startPos\":2."));

        // The Music tab shows the soundtrack's row beside its waveform bar: a finger on the row's delete button takes it off.
        AppDriver.screen(activity, "preview-music");
        View delete = item(music.recyclerView, 0).findViewById(R.id.iv_delete);
        // A swipe with the same start and end points, in effect a tap at the button's centre.
        AppDriver.swipe(delete, delete.getWidth() / 2f, delete.getHeight() / 2f, delete.getWidth() / 2f, delete.getHeight() / 2f);
        assertNull(activity.musicModel);
        assertTrue(music.musicList.isEmpty());
    }

    /** The contrast ratio of two colours, as WCAG counts it: 4.5 and above reads as body text. */
    private static double contrast(int a, int b) {
        // Worked example: white on black gives (1 + 0.05) / (0 + 0.05) = 21.
        float la = android.graphics.Color.luminance(a), lb = android.graphics.Color.luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNoFileWhileAPurchaseSkipsTheAd() throws Exception {
        // The "missing/" base makes the server answer 404 for the theme's files.
        ThemeModel locked = theme(4, "missing/");
        assertTrue(locked.isRewardAds());
        // A purchase skips the rewarded ad. The flag is static, so finally clears it even when the
        // wait fails.
        MyApplication.isPurchased = true;
        try {
            AppDriver.tap(item(themeList(), 4));
            String failed = activity.getString(R.string.download_failed);
            // Waits until the latest toast shows the download-failed text.
            AppDriver.waitUntil("failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            MyApplication.isPurchased = false;
        }
        // After the failure, no progress dialog remains, no file exists and the theme is back to
        // STATUS_NONE and unapplied.
        assertNull(find(DownloadProgressDialog.class));
        assertFalse(new File(locked.getPathFile()).exists());
        assertEquals(ThemeModel.STATUS_NONE, locked.getStatus());
        assertEquals("", activity.movieDefJson);
    }

    @Test
    public void timelineItemsPastANewEndAreTrimmedOrDropped() throws Exception {
        preview();
        StickerFragment stickers = (StickerFragment) tab(PreviewPagerAdapter.STICKER_MENU);
        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_add_sticker));
        AppDriver.tap(item(shown(AddStickerFragment.class).stickerRecycler, 0).findViewById(R.id.sticker_img));
        EffectFragment effects = (EffectFragment) tab(PreviewPagerAdapter.EFFECT_MENU);
        EffectInfo whole = new EffectInfo("", 3000000L, 0L);
        whole.setOffset(3000000L);
        EffectInfo late = new EffectInfo("", 2000000L, 1800000L);
        late.setOffset(3800000L);
        effects.addEffect(whole);
        effects.addEffect(late);

        // The scenes now last 2 s: what ends later is cut at 2 s, what would keep under half a second goes.
        activity.setDuration(2);
        // Only whole is kept. It ran from 0 to 3 s and is cut to 2 s; late ends at 3.8 s and is
        // dropped.
        assertEquals(List.of(whole), activity.effects);
        assertEquals(2000000L, whole.getOffset());
        assertEquals(2000000L, whole.getDuration());
        // The sticker, 3 s long when added, is cut to 2 s as well, both in its entry and on the
        // preview.
        assertEquals(2000000L, activity.stickerInfos.get(0).getOffset());
        assertEquals(2000000L, stickers.stickerView.getStickersList().get(0).getEndTime());
    }

    /** The device's media store with one 10 s song besides the photos. */
    public static class SongStore extends AppDriver.ImageStore {
        /**
         * Static, so the test can hand the song's path to the provider instance Robolectric makes.
         */
        static String song;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI other than external audio goes to the image store, so the photos stay
            // listed.
            if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return super.query(uri, projection, selection, args, sort);
            // The cursor takes the caller's projection, and addRow throws if the six values do not
            // match its column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, song, "Waves", 10000, 1000L, 1L});
            return cursor;
        }
    }

    @Test
    public void songOnTheDeviceIsListedPickedFromItsAlbumCutAndSetAsTheSoundtrack() throws Exception {
        preview();
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "waves.wav");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), wav(10));
        SongStore.song = song.getPath();
        // Registers SongStore under the "media" authority, so the app's media queries reach it.
        Robolectric.setupContentProvider(SongStore.class, "media");
        AppDriver.tap(((MusicFragment) tab(PreviewPagerAdapter.MUSIC_MENU)).requireView().findViewById(R.id.btn_change_song));
        EditorFragment editor = shown(EditorFragment.class);
        AppDriver.tap(editor.tabLayout.getTabAt(1).view);
        MusicChangeFragment3 songs = (MusicChangeFragment3) editor.getFragmentAt(1);
        // Waits until the songs tab lists the one song.
        AppDriver.waitUntil("songs", () -> songs.musicList != null && songs.musicList.size() == 1);
        // The same song in its folder's album.
        AppDriver.tap(editor.tabLayout.getTabAt(2).view);
        MusicChangeFragment albums = (MusicChangeFragment) editor.getFragmentAt(2);
        // The one song's folder forms the only album.
        AppDriver.waitUntil("albums", () -> albums.albums.size() == 1);
        AppDriver.tap(item(albums.albumsRecycler, 0));
        AppDriver.tap(item(albums.songsRecycler, 0).findViewById(R.id.view_click));
        MusicCutFragment2 cut = shown(MusicCutFragment2.class);
        AppDriver.waitUntil("waveform", () -> cut.cachedResult != null);
        AppDriver.tap(cut.requireView().findViewById(R.id.tv_btn_use));
        assertEquals(song.getPath(), activity.musicModel.getPath());
        // Nothing was cut, so the soundtrack ends at the song's full 10000 ms.
        assertEquals(10000, activity.musicModel.getEndPos());
    }
}
