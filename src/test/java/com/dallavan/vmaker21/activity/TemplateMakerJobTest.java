/*
 * Runs the whole template job from home to export. A home screen with 16 photos opens the first
 * template, picks photos and confirms the reorder screen. The maker activity is then built from a
 * parcelled copy of the recorded start intent. In the maker, the surface report starts playback, a
 * new song is chosen and trimmed by a swipe on the waveform bar, and a gradient background is
 * picked. Export runs through a locally built ExportVideoService bound through Robolectric, and
 * the written file is checked. Finally the maker's result is handed back to home, whose overlay
 * must be gone. The fixed 360x640 dp qualifier keeps the swipe's pixel positions repeatable.
 */
package com.dallavan.vmaker21.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.bstech.slideshow.videomaker.R;
import com.btech.amplituda.Amplituda;
import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.fragment.BackgroundPickerFragment;
import app.fragment.EditorFragment;
import app.fragment.GalleryFragment;
import app.fragment.GridJobTest;
import app.fragment.MusicCutFragment;
import app.fragment.ReorderFragment;
import app.fragment.TemplateFragment;
import app.media2.StorageUtils;
import dw.nativemedia.ExportVideoService;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TemplateMakerJobTest {

    @Test
    public void makerTrimsTheSongTakesABackgroundPlaysAndExportsBackToTheTemplateTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sixteen photos, one for each slot of the template used below.
        HomeActivity home = GridJobTest.homeWithPhotos("tpl", 16);
        StorageUtils.copyAudioAssets(app);
        AppDriver.tap(home.findViewById(R.id.iv_template));
        TemplateFragment templates = (TemplateFragment) home.getSupportFragmentManager().findFragmentByTag("f2");
        // Christmas Eve is on the device: its 16 photos, then Done on the reorder screen.
        TemplateModel christmasEve = templates.templates.get(0);
        try (FileOutputStream out = new FileOutputStream(christmasEve.getPathFile())) {
            out.write(new byte[100]);
        }
        // Tapping the first template opens the gallery, where the helper picks all 16 photos in
        // order.
        AppDriver.tapItem(templates.recyclerView, 0);
        GalleryFragment gallery = GridJobTest.pickPhotos(home, 16);
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        ReorderFragment reorder = (ReorderFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        AppDriver.tap(reorder.requireView().findViewById(R.id.iv_done));
        // Robolectric records the start instead of launching it. The same intent builds the maker
        // below and, at the end, routes the maker's result back to home.
        Intent open = shadowOf(home).getNextStartedActivity();

        String song = christmasEve.getPathMusic();
        String other = templates.templates.get(3).getPathMusic();
        // Both songs are registered with a 30000 ms duration, because the shadow player needs
        // media info for every data source it is asked to play.
        for (String path : new String[]{song, other}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // The system hands the maker a parcelled copy of the intent.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        // The read position is reset to 0 so createFromParcel reads the intent from its start.
        parcel.setDataPosition(0);
        VideoMakeActivity maker = Robolectric.buildActivity(VideoMakeActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        AppDriver.idle(500);
        // The template's scenes hold the photos in order and go to the renderer with the template's movie.
        assertEquals("Christmas Eve", maker.titleView.getText().toString());
        assertEquals(16, maker.mediaModels.size());
        assertEquals(gallery.selectedItems.get(15).getPath(), maker.mediaModels.get(15).getPath());
        assertEquals(maker.winDefJson, maker.muxer.getWinDefJson());
        // The same 28 appears later as the duration in the music json.
        assertEquals(28, maker.totalDuration);

        // The surface comes up and the buffer is ready, as the native side reports: the preview plays with the song.
        maker.renderer.onSurfaceChanged(null, 320, 320);
        maker.muxer.onSurfaceReady();
        AppDriver.idle(500);
        assertTrue(maker.muxer.isPlaying());
        assertTrue(maker.musicPlayer.isPlaying());

        // Change song opens the music chooser; the song it hands back is trimmed on the waveform.
        MusicCutFragment music = (MusicCutFragment) maker.findTabFragment(0);
        AppDriver.tap(music.requireView().findViewById(R.id.btn_change_song));
        EditorFragment chooser = (EditorFragment) maker.getSupportFragmentManager().findFragmentById(R.id.container_maker);
        MusicModel chosen = new MusicModel(R.drawable.ic_album_default, "Ukulele", other, 30000, 30000);
        // Amplituda decodes the other song and hands the result to the chooser as if "Ukulele"
        // (30000 ms, end 30000) had been picked. Errors are ignored, so a failed decode leaves the
        // bar disabled and the next assertion fails.
        new Amplituda(app).processAudio(other, null).get(result -> chooser.onWaveformResult(chosen, result), error -> { });
        AppDriver.idle(500);
        assertTrue(music.waveformSeekBar.isEnabled());
        // A finger takes the end handle at the bar's right edge to 24 % of its width.
        DwWaveformSeekBar bar = music.waveformSeekBar;
        AppDriver.screen(maker, "maker-music");
        // The swipe goes from x = width - 1 to 0.24 × width - 1, keeping both points inside the
        // bar. The end handle lands at 24 % of the 30000 ms song: 0.24 × 30000 = 7200 ms, which
        // the json records in seconds as 7.2 with the start at 0.0.
        AppDriver.swipe(bar, bar.getWidth() - 1, bar.getHeight() / 2f, bar.getWidth() * 0.24f - 1, bar.getHeight() / 2f);
        assertEquals(7200, chosen.getEndPos());
        assertTrue(maker.musicJson, maker.musicJson.contains("\"startPos\":0.0,\"endPos\":7.2,\"duration\":28"));

        // A gradient background from the BG tab.
        AppDriver.tap(maker.tabLayout.getTabAt(1).view);
        BackgroundPickerFragment backgrounds = (BackgroundPickerFragment) maker.findTabFragment(1);
        // Item 2 of the background list is the gradient; the resulting bitmap must still be live
        // for the export.
        AppDriver.tapItem(backgrounds.recyclerView, 2);
        assertTrue(maker.backgroundBitmap != null && !maker.backgroundBitmap.isRecycled());

        // Export: the renderer gets the template's movie, photos, trimmed song and background.
        ExportVideoService service = Robolectric.buildService(ExportVideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExportVideoService.class), service.onBind(null));
        AppDriver.tap(maker.findViewById(R.id.tv_export));
        // The wait covers both the export screen and the service callback, so the replayed
        // commands report to a listening screen.
        AppDriver.waitUntil("export screen", () -> maker.getSupportFragmentManager().findFragmentById(R.id.container_maker) instanceof ExportFragment
                && ExportVideoService.getCallback(service) != null);
        ExportFragment export = (ExportFragment) maker.getSupportFragmentManager().findFragmentById(R.id.container_maker);
        // Robolectric only records startService calls, so each queued start intent is replayed
        // into the service here.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        AppDriver.waitUntil("export done", () -> export.exportFinished.get());
        AppDriver.idle(500);
        // The file written at exportPath is read as text and must name the template's movie, the
        // image json, the trimmed end and the temporary background PNG.
        String written = new String(Files.readAllBytes(new File(export.exportPath).toPath()));
        assertTrue(written, written.contains("mov " + christmasEve.getPathFile()));
        assertTrue(written, written.contains("image " + maker.imgDefJson));
        assertTrue(written, written.contains("\"endPos\":7.2"));
        assertTrue(written, written.contains("_tempDw.png"));
        // A successful export also adds a row for the output path to the Room video table.
        assertTrue(VideoRoomDatabase.getInstance(app).videoDao().getIdByPath(export.exportPath) > 0);

        // Home (past the result screen's 3 s tap guard) returns to the template tab with the gallery and reorder screens gone.
        AppDriver.idle(3000);
        AppDriver.tap(export.requireView().findViewById(R.id.iv_home));
        assertTrue(maker.isFinishing());
        // Results between separately built activities are not delivered automatically, so the
        // maker's result intent is fed to home with RESULT_OK.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(maker).getResultIntent());
        AppDriver.idle(500);
        // An empty container means the gallery and reorder screens were removed.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.container_home));
    }
}
