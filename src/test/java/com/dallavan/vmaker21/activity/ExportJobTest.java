/*
 * Robolectric tests of saving from the editor: the quality dialog, the export screen binding to
 * ExportVideoService, the service running the renderer, and the result screen with its ad and rate
 * prompts. Robolectric neither binds nor starts services by itself, so saveFromEditor builds the
 * service and registers its binder before Save is tapped, and deliverToService hands it each
 * started intent; tests call them in that order. The checks follow the output to the movie folder,
 * the broadcast for it, the database row and the home tab's list. The cancel test holds the
 * encoder with a latch so the cancel lands mid-export.
 */
package com.dallavan.vmaker21.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialog.AskRateDialog;
import app.dialog.QualityDialog;
import app.dialog.RateDialogV2;
import app.fragment.HomeFragment;
import app.media2.StorageUtils;
import dw.nativemedia.DWNativeMediaMuxer.IDWNativeCallback;
import dw.nativemedia.ExportVideoService;
import testing.AppDriver;

/** The editor's Save: quality, export through the service and the renderer, the result screen and the rate prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExportJobTest {
    /**
     * Read when the test instance is built; the other fields are set by saveFromEditor.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private PreviewActivity editor;
    private ExportVideoService service;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /** From the home screen, the editor with three photos (as the gallery opens it), Save and the 720 quality. */
    private ExportFragment saveFromEditor() throws Exception {
        home = AppDriver.home();
        // 2^19 of 2^20 blocks free and available, so the storage reports room before the export.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        editor = PreviewJobTest.openEditor(AppDriver.addPhotos("trip", 3));
        // The system hands the export screen this service when it binds.
        service = Robolectric.buildService(ExportVideoService.class).create().get();
        // Binding to that component now returns this instance's binder, so the export screen and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExportVideoService.class), service.onBind(null));

        AppDriver.tap(editor.findViewById(R.id.tv_save));
        QualityDialog quality = (QualityDialog) editor.getSupportFragmentManager().findFragmentByTag("QualityDialog");
        AppDriver.tap(quality.requireView().findViewById(R.id.btn_save));
        // The service holds the screen's callback only once binding has finished.
        AppDriver.waitUntil("export screen bound", () -> ExportVideoService.getCallback(service) != null);
        return exportScreen();
    }

    private ExportFragment exportScreen() {
        Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.container_preview);
        // Null once the export screen has left the container or when another fragment holds it.
        return fragment instanceof ExportFragment ? (ExportFragment) fragment : null;
    }

    /** Hands each intent the app started to the service, as the system does. */
    private void deliverToService() {
        // Drains every recorded start in order, passing flags 0 and start id 1 to onStartCommand.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private ExportFragment exportToTheEnd() throws Exception {
        ExportFragment export = saveFromEditor();
        deliverToService();
        // The home button becomes visible only on the result screen, which marks the end of the
        // export.
        AppDriver.waitUntil("result shown", () -> export.requireView().findViewById(R.id.iv_home).getVisibility() == View.VISIBLE);
        return export;
    }

    @Test
    public void saveExportsTheSlideshowToMoviesAndSavesItsRow() throws Exception {
        ExportFragment export = exportToTheEnd();
        AppDriver.assertCovers(editor, "export", export.requireView(), editor.findViewById(R.id.btn_add));

        // VideoMaker_<yyMMdd_hhmmss>.mp4 in the app's movie folder, holding what the renderer was given.
        assertTrue(export.outputName, export.outputName.matches("VideoMaker_\\d{6}_\\d{6}\\.mp4"));
        // The expected path in the app's movie folder, which the screen's exportPath must equal.
        File movie = new File(StorageUtils.getMoviesDir(), export.outputName);
        assertEquals(movie.getPath(), export.exportPath);
        // Read as text: it must start with the 720x720 size picked in the quality dialog and
        // contain the image JSON the export screen gave the renderer.
        String written = new String(Files.readAllBytes(movie.toPath()));
        assertTrue(written, written.startsWith("size 720x720"));
        assertTrue(written, written.contains("image " + export.imageDefJson));
        // The export cache folder is left empty after the export.
        assertEquals(0, new File(StorageUtils.getExportCacheDir(app)).list().length);
        assertEquals("100%", export.percentText.getText().toString());
        assertEquals(app.getString(R.string.saved_to) + " " + movie.getPath(), export.savedToText.getText().toString());
        // A broadcast is sent with the movie's file Uri as its data.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(movie).equals(i.getData())));
        // No notification remains once the export is done.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // Its row reaches the home tab's list of saved videos.
        HomeFragment homeTab = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("f0");
        AppDriver.waitUntil("row listed", () -> !homeTab.allVideos.isEmpty());
        VideoModel row = homeTab.allVideos.get(0);
        assertEquals(export.outputName, row.getTitle());
        assertEquals(movie.getPath(), row.getPath());
        // The row holds the duration in milliseconds, the editor's total times 1000; a total of 9
        // gives 9000.
        assertEquals(editor.totalDuration * 1000, row.getDuration());
        // The editor's result tells the gallery that the export finished.
        assertEquals("export_done", shadowOf(editor).getResultIntent().getStringExtra("key_result_gallery"));

        // The result screen: share, play, home.
        AppDriver.tap(export.requireView().findViewById(R.id.img_share_other));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        AppDriver.idle(3000);
        AppDriver.tap(export.requireView().findViewById(R.id.iv_play));
        assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());
        AppDriver.idle(3000);
        AppDriver.tap(export.requireView().findViewById(R.id.iv_home));
        // Home finishes the editor, and its result changes to export_home.
        assertTrue(editor.isFinishing());
        assertEquals("export_home", shadowOf(editor).getResultIntent().getStringExtra("key_result_gallery"));
    }

    @Test
    public void afterTheExportTheAdLeadsToTheRatePromptsAsTheCounterSays() throws Exception {
        // The counter is static, so it is reset to keep an earlier test's exports from changing
        // when the prompts appear.
        ExportFragment.resetExportCounter();
        ExportFragment export = exportToTheEnd();
        // The export screen's native ad, shown over the result.
        Dialog ad = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.ad_headline) != null).findFirst().get();
        ad.dismiss();
        AppDriver.idle(500);

        AskRateDialog ask = (AskRateDialog) export.getChildFragmentManager().findFragmentByTag("AskRateDialog");
        // OK on the ask prompt closes it and opens the rate dialog; cancel there closes that too.
        AppDriver.tap(ask.requireView().findViewById(R.id.btn_ok));
        RateDialogV2 rate = (RateDialogV2) export.getChildFragmentManager().findFragmentByTag("RateDialogV2");
        assertFalse(ask.isAdded());
        AppDriver.tap(rate.requireView().findViewById(R.id.btn_cancel));
        assertFalse(rate.isAdded());
        // "Later" asks again on the third export from here; "no" at that point asks never again.
        assertEquals(3, ExportFragment.pendingExportCount.get());
        // With the count at 3, the first two calls show no prompt and the third shows it.
        export.tryStartExport();
        export.tryStartExport();
        assertTrue(export.getChildFragmentManager().findFragmentByTag("AskRateDialog") == null);
        export.tryStartExport();
        AppDriver.idle(500);
        ask = (AskRateDialog) export.getChildFragmentManager().findFragmentByTag("AskRateDialog");
        AppDriver.tap(ask.requireView().findViewById(R.id.btn_cancel));
        // No at that prompt sets the count to -1, and the call after it shows no prompt.
        assertEquals(-1, ExportFragment.pendingExportCount.get());
        export.tryStartExport();
        AppDriver.idle(500);
        assertTrue(export.getChildFragmentManager().findFragmentByTag("AskRateDialog") == null);
    }

    @Test
    public void cancelAfterItsConfirmationStopsTheExportAndSavesNothing() throws Exception {
        ExportFragment export = saveFromEditor();
        // A slow encoder: it holds at its first data buffer until the test lets it go on.
        IDWNativeCallback screen = ExportVideoService.getCallback(service);
        // A dynamic proxy forwards every callback to the real screen and, after onDataBufferReady,
        // blocks the calling thread on the latch for up to 20 seconds, keeping the export running
        // while the test cancels.
        CountDownLatch encoder = new CountDownLatch(1);
        service.setCb((IDWNativeCallback) Proxy.newProxyInstance(IDWNativeCallback.class.getClassLoader(),
                new Class<?>[]{IDWNativeCallback.class}, (proxy, method, args) -> {
                    Object result = method.invoke(screen, args);
                    if (method.getName().equals("onDataBufferReady")) encoder.await(20, TimeUnit.SECONDS);
                    return result;
                }));
        deliverToService();
        // Cancel turns clickable once the export has started.
        AppDriver.waitUntil("cancel offered", () -> export.cancelText.isClickable());
        AppDriver.tap(export.cancelText);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel only takes effect after the confirm dialog's positive button.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
        // Hands the service any intent the cancel started.
        deliverToService();
        // Searches every thread's stack for cancelExportVideo, which shows the cancel reached the
        // renderer while the encoder is still held.
        AppDriver.waitUntil("cancel reached the renderer", () -> Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("cancelExportVideo"))));
        // Released only now, so the encoder resumes after the cancel and has to stop instead of
        // finishing.
        encoder.countDown();
        AppDriver.waitUntil("service stopped", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(exportScreen() == null);
        File[] movies = new File(StorageUtils.getMoviesDir()).listFiles();
        // listFiles gives null for a missing folder, so a missing folder and an empty one both
        // pass.
        assertTrue(movies == null || movies.length == 0);
        // No row was written to video_table.
        try (Cursor rows = VideoRoomDatabase.getInstance(app).query("SELECT * FROM video_table", null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
