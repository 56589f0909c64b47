package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.DrawableSticker;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.MediaShowView;
import com.dallavan.vmaker21.custom.view.timelineview.StickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TimelineItemView;
import com.dallavan.vmaker21.fragment.text.FontListFragment;
import com.dallavan.vmaker21.fragment.text.TextToolFragment;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.model.GalleryModel;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adapters.PreviewPagerAdapter;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.StorageUtils;
import sticker.text.TextSticker;
import textinput.InputTextFragment;
import testing.AppDriver;

/** The editor's tabs (frames, themes, music, stickers and text, effects, background) from the preview screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTabsTest {
    private HttpServer server;
    private PreviewActivity activity;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".zip") ? zipOfPngs(13) : path.getBytes();
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A background set as the server holds it: s1.png .. sN.png in a zip. */
    private static byte[] zipOfPngs(int count) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= count; i++) {
                zip.putNextEntry(new ZipEntry("s" + i + ".png"));
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        return bytes.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Home first (it sets up ads and copies the frames), then the preview with three photos, as the gallery opens it. */
    private PreviewActivity preview() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        AppDriver.home();
        List<String> paths = AppDriver.addPhotos("Tabs", 3);
        BitmapFactory.decodeFile(paths.get(0));
        ArrayList<GalleryModel> photos = new ArrayList<>();
        for (String path : paths) {
            GalleryModel photo = new GalleryModel(RuntimeEnvironment.getApplication());
            photo.path = path;
            photos.add(photo);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_PHOTOS", photos);
        activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        AppDriver.idle(1000);
        return activity;
    }

    private Fragment tab(int menu) {
        RecyclerView tabs = activity.tabRecycler;
        AppDriver.tap(item(tabs, menu));
        assertEquals(menu, activity.viewPager.getCurrentItem());
        return activity.getFragmentAt(menu);
    }

    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Lets worker threads (downloads, decoding) and the main looper run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppDriver.idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean showing(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    /** Waits for a download on the downloader's thread, then closes its dialog with the close button. */
    private void finishDownload() throws Exception {
        DownloadProgressDialog dialog = shown(DownloadProgressDialog.class);
        waitUntil(() -> dialog.downloadDone);
        AppDriver.tap(dialog.requireDialog().findViewById(R.id.iv_close));
    }

    private void watchRewardedAd() {
        AppDriver.tap(shown(RewardAdsDialog.class).requireDialog().findViewById(R.id.btn_watch_ads));
        AppDriver.idle(3000);
    }

    @Test
    public void lockedFrameIsUnlockedByARewardedAdDownloadedAndApplied() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), StorageUtils.FRAMES_FOLDER);
        File frameFile = new File(dir, "frame_locked.png");
        FrameModel locked = new FrameModel(9, StorageUtils.FRAMES_FOLDER, 9, true, "", url("frames/frame_locked.png"),
                new File(dir, "temp_frame_locked.png").getPath(), frameFile.getPath());
        FrameHolder.getInstance(RuntimeEnvironment.getApplication()).getFrameList().add(locked);
        preview();
        ThemeFragment frames = (ThemeFragment) tab(PreviewPagerAdapter.FRAME_MENU);
        int position = frames.themes.size() - 1;

        AppDriver.tap(item(frames.themeRecycler, position));
        assertFalse(frameFile.exists());
        watchRewardedAd();
        finishDownload();

        assertTrue(frameFile.exists());
        assertEquals("{\"path\":\"" + frameFile.getPath() + "\"}", activity.frameDefJson);
        assertEquals(View.VISIBLE, activity.framePreview.getVisibility());
        // Position 0 takes the frame off again.
        AppDriver.tap(item(frames.themeRecycler, 0));
        assertEquals("", activity.frameDefJson);
        FrameHolder.getInstance(RuntimeEnvironment.getApplication()).getFrameList().remove(locked);
    }

    @Test
    public void freeThemeIsDownloadedAndBecomesTheMovieInput() throws Exception {
        preview();
        ThemeFragment2 themes = (ThemeFragment2) tab(PreviewPagerAdapter.THEME_MENU);
        ThemeModel free = themes.themes.get(1);
        assertFalse(free.isRewardAds());
        free.url = url("mov/" + free.name);

        AppDriver.tap(item(themes.themeList, 1));
        AppDriver.idle(500);
        finishDownload();

        assertTrue(new File(free.getPathFile()).exists());
        assertFalse(new File(free.getPathFileTemp()).exists());
        assertEquals(free.getPathFile(), activity.movieDefJson);
    }

    @Test
    public void backgroundFromAGradientADownloadedSetAndTheUsersCroppedAndBlurredPhoto() throws Exception {
        BackgroundFragment.BACKGROUND_URL = url("background/");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        preview();
        BackgroundFragment bg = (BackgroundFragment) tab(PreviewPagerAdapter.BG_MENU);

        AppDriver.tap(item(bg.parentRecycler, 1));
        AppDriver.tap(item(bg.childRecycler, 1));
        assertEquals(BackgroundModel.BackgroundType.BG_GRADIENT.value, bg.getSelectedBackground().getType());
        assertTrue(bg.getCurrentBitmap() != null && !bg.getCurrentBitmap().isRecycled());

        // Valentine is free: the download button fetches the set, which then lists its pictures.
        AppDriver.tap(item(bg.parentRecycler, 2));
        assertEquals(View.GONE, bg.childRecycler.getVisibility());
        AppDriver.tap(bg.downloadButton);
        waitUntil(() -> bg.backgrounds.size() == 14);
        AppDriver.tap(item(bg.childRecycler, 1));
        assertTrue(new File(activity.backgroundModel.getPath()).exists());
        assertTrue(activity.backgroundModel.getPath().endsWith("valentine/s1.png"));
        // Found on the device afterwards: no download layout when the set is opened again.
        AppDriver.tap(item(bg.parentRecycler, 1));
        AppDriver.tap(item(bg.parentRecycler, 2));
        assertEquals(View.VISIBLE, bg.childRecycler.getVisibility());
        assertEquals(14, bg.backgrounds.size());

        // The user's own photo: picked in the gallery, cropped square, then blurred.
        AppDriver.tap(item(bg.parentRecycler, 0));
        AppDriver.tap(item(bg.childRecycler, 1));
        GalleryFragment gallery = shown(GalleryFragment.class);
        AppDriver.idle(1000);
        AppDriver.tap(item(gallery.rvPicture, 0));
        waitUntil(() -> showing(CropFragment.class));
        AppDriver.tap(shown(CropFragment.class).requireView().findViewById(R.id.tv_apply));
        waitUntil(() -> bg.getSelectedBackground().isChooseFromUserStorage()
                && bg.getSelectedBackground().getPath().equals(activity.backgroundModel.getPath()));
        BackgroundModel own = bg.getSelectedBackground();
        assertTrue(new File(own.getPath()).exists());

        AppDriver.tap(item(bg.childRecycler, 1));
        assertEquals(BackgroundModel.EditMode.BLUR.value, own.getEditMode());
        // Back commits the blur (a second tap would wait for the panel's reveal animation, which
        // only a device's render thread ends).
        activity.onBackPressed();
        waitUntil(() -> activity.backgroundModel.getPath().contains("blur_"));
        assertEquals(8, own.getBlur());
        assertTrue(new File(activity.backgroundModel.getPath()).exists());
    }

    /** A touch on the timeline at an item: name label centre, shifted by dx. */
    private static void touch(MediaShowView timeline, int action, TimelineItemView item, int dx) {
        float x = item.getLeft() + item.getTvItemName().getLeft() + item.getTvItemName().getWidth() / 2f
                - timeline.getScrollX() + timeline.screenWidth / 2f + dx;
        float y = item.getTop() + item.getHeight() / 2f + timeline.itemContainer.getTop() - timeline.getScrollY();
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void effectIsAddedOverATimeRangeMovedAndRemovedOnTheTimeline() throws Exception {
        preview();
        EffectFragment effects = (EffectFragment) tab(PreviewPagerAdapter.EFFECT_MENU);
        long total = activity.getTotalDuration() * 1000000L;
        assertTrue(total > 3000000L);

        AppDriver.tap(effects.requireView().findViewById(R.id.btn_add_eff));
        AddEffectFragment add = shown(AddEffectFragment.class);
        AppDriver.tap(item(add.childRecycler, 2).findViewById(R.id.iv_effect_child));
        AppDriver.tap(add.applyButton);
        assertFalse(showing(AddEffectFragment.class));
        assertEquals(1, activity.effects.size());
        EffectInfo effect = (EffectInfo) activity.effects.get(0);
        assertEquals(add.effectsInGroup.get(2).getEffectCode(), effect.getEffectCode());
        assertEquals(0L, effect.getInPoint());
        assertEquals(3000000L, effect.getOffset());

        // Long press on the item, drag it to the right, let go: it starts later on the timeline.
        MediaShowView timeline = effects.timelineView.mediaShowView;
        AppDriver.idle(500);
        TimelineItemView view = timeline.getItemView(0);
        touch(timeline, MotionEvent.ACTION_DOWN, view, 0);
        AppDriver.idle(600);
        for (int dx = 10; dx <= 60; dx += 10) {
            touch(timeline, MotionEvent.ACTION_MOVE, view, dx);
        }
        touch(timeline, MotionEvent.ACTION_UP, view, 60);
        AppDriver.idle(500);
        assertTrue(effect.getInPoint() > 0);
        assertEquals(3000000L, effect.getOffset() - effect.getInPoint(), 100000L);

        // The moved item stays selected; a tap deselects it, the next selects it again.
        assertEquals(effect, effects.selectedEffect);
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
        AppDriver.tap(item(add.stickerRecycler, 0).findViewById(R.id.sticker_img));
        assertFalse(showing(AddStickerFragment.class));
        assertEquals(1, activity.stickerInfos.size());
        StickerInfo info = (StickerInfo) activity.stickerInfos.get(0);
        assertEquals("sticker/1/1.png", info.getPath());
        BaseSticker drawable = stickers.stickerView.getStickersList().get(0);
        assertTrue(drawable instanceof DrawableSticker);
        assertEquals(info.getInPoint(), drawable.getStartTime());
        assertEquals(info.getOffset(), drawable.getEndTime());

        AppDriver.tap(stickers.requireView().findViewById(R.id.btn_add_text));
        InputTextFragment input = shown(InputTextFragment.class);
        ((EditText) input.requireView().findViewById(R.id.edit_text)).setText("Hello");
        AppDriver.tap(input.requireView().findViewById(R.id.btn_accept));
        TextToolFragment tool = shown(TextToolFragment.class);
        FontListFragment fonts = (FontListFragment) tool.getChildFragmentManager().findFragmentByTag("f0");
        waitUntil(() -> fonts.recyclerView.getAdapter() != null && fonts.recyclerView.getAdapter().getItemCount() > 1);
        AppDriver.tap(item(fonts.recyclerView, 1));
        AppDriver.tap(tool.requireView().findViewById(R.id.btn_accept));
        assertFalse(showing(TextToolFragment.class));

        assertEquals(2, activity.stickerInfos.size());
        TextSticker text = (TextSticker) stickers.stickerView.getStickersList().get(1);
        assertEquals("Hello", text.getText());
        assertEquals(fonts.fonts.get(1).font_path, text.fontPath);
        assertEquals(((TextStickerInfo) activity.stickerInfos.get(1)).getOffset(), text.getEndTime());
    }
}
