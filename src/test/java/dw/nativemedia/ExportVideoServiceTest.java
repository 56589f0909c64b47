/*
 * Runs the export service under Robolectric. The first test starts an encode through
 * onStartCommand and polls until progress reaches 100 and the notification is gone. It then checks
 * that a notification existed mid-export and that the output file holds the size, image and audio
 * inputs. The second test posts a progress notification under the service's export ID, launches
 * SplashActivity, and expects the notification to be removed. Results are kept in
 * CopyOnWriteArrayList so the callback can add to them while waitUntil reads them.
 */
package dw.nativemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dallavan.vmaker21.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ExportVideoServiceTest {

    /**
     * Every extra is keyed by the service's own constants. The first test expects the width and
     * height, the image JSON and the audio value to appear in the file written to the video path.
     */
    private Intent exportIntent(File out) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, ExportVideoService.class).setAction(ExportVideoService.ACTION_START_ENCODE)
                .putExtra(ExportVideoService.KEY_VIDEO_PATH, out.getAbsolutePath())
                .putExtra(ExportVideoService.KEY_WIN_DEF_JSON, "[{\"scene\":0}]")
                .putExtra(ExportVideoService.KEY_IMG_DEF_JSON, "[{\"path\":\"a.jpg\"}]")
                .putExtra(ExportVideoService.KEY_AUD_DEF_JSON, "music.mp3")
                .putExtra(ExportVideoService.KEY_VIDEO_WIDTH, 640)
                .putExtra(ExportVideoService.KEY_VIDEO_HEIGHT, 480)
                .putExtra(ExportVideoService.KEY_APP_NOTI_TITLE, "Exporting");
    }

    @Test
    public void exportReportsProgressPostsTheNotificationAndWritesTheInputs() throws Exception {
        // Creating and then deleting a temp file gives a unique path that does not exist yet, so
        // the file read at the end must have come from the export.
        File out = File.createTempFile("export", ".mp4");
        out.delete();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ExportVideoService service = Robolectric.buildService(ExportVideoService.class).create().get();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Records whether a notification is posted at the moment progress reports 50. The
        // expectation of exactly one true means 50 must be reported once, while a notification is
        // showing.
        List<Boolean> notifiedMidway = new CopyOnWriteArrayList<>();
        service.setCb(new DWNativeMediaMuxer.IDWNativeCallback() {
            public void onEditSceneDone(int scene) { }
            public void onExportProgressReport(int value) {
                progress.add(value);
                if (value == 50) notifiedMidway.add(!Shadows.shadowOf(nm).getAllNotifications().isEmpty());
            }
            public void onStickerReady(DWNativeMediaMuxer m, float t) { }
            public void onPlayAndPauseMediaPlayer(boolean running) { }
            public int onDataBufferReady(DWNativeMediaMuxer m) { return 1; }
            public void onPreviewProgressReport(float time, int frame) { }
            public void onInitDataBuffer() { }
        });
        // The start flags are 0 and the start ID is 1.
        service.onStartCommand(exportIntent(out), 0, 1);
        // The wait needs both the final 100 and the cleared notification, so the assertions below
        // do not run before the service has finished cleaning up.
        AppDriver.waitUntil("export done", () -> progress.contains(100) && Shadows.shadowOf(nm).getAllNotifications().isEmpty());

        // 100 must be the last value reported, not just one of the values.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(List.of(true), notifiedMidway);
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        String written = new String(Files.readAllBytes(out.toPath()));
        assertTrue(written, written.contains("size 640x480"));
        assertTrue(written, written.contains("image [{\"path\":\"a.jpg\"}]"));
        assertTrue(written, written.contains("audio music.mp3"));
    }

    @Test
    public void aNotificationLeftByAKilledExportIsClearedAtTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Simulates a leftover from an export that never finished: a notification under the same
        // ID, showing 40 of 100.
        nm.notify(ExportVideoService.notificationExportID, new NotificationCompat.Builder(app, "id_notify_channel")
                .setSmallIcon(R.drawable.ic_notify).setProgress(100, 40, false).build());
        AppDriver.prepare();
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The only step between posting the notification and this check is the splash activity's
        // setup, so that setup must cancel it.
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }
}
