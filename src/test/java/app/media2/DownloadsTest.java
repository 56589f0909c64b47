/*
 * Runs FileDownloader against a local HTTP server with two routes: one serves a 10000-byte
 * patterned body, the other answers 404. Both tasks share one listener and a latch of two, which
 * counts down on a 100 percent progress report or on an error. The test waits until both tasks
 * have ended either way, then checks the bytes on disk, the reported error codes and that the
 * failed task left no file.
 */
package app.media2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = new byte[10000];

    @Before
    public void startServer() throws Exception {
        // Byte i is i cast to a byte, so the values wrap every 256 (index 256 gives 0, index 300
        // gives 44); a chunk that is dropped or reordered changes the file.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/music/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/music/missing.mp3", exchange -> {
            // A length of -1 sends the 404 with no body, and close ends the exchange.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        // Builds an absolute URL on the port the OS chose for this run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadWritesTheFileOrReportsTheFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File done = tmp.newFile("song.mp3");
        // This file is never created here, so its absence at the end shows the downloader left
        // nothing behind.
        File failed = new File(tmp.getRoot(), "missing.mp3");
        // Thread-safe lists, because the callbacks may run on a thread other than the test's.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<Integer> errors = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(2);
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int percent, FileDownloader.DownloadTask task) {
                progress.add(percent);
                // Only a report of 100 percent or more counts as finished; lower values are just
                // recorded.
                if (percent >= 100) {
                    finished.countDown();
                }
            }

            @Override
            public void onError(int code, FileDownloader.DownloadTask task) {
                errors.add(code);
                finished.countDown();
            }
        };

        // Starts the downloader with the temp folder as its directory, before getInstance is used
        // below.
        FileDownloader.startIfNeeded(context, tmp.getRoot().getPath());
        FileDownloader.DownloadTask ok = new FileDownloader.DownloadTask(url("/music/song.mp3"), done.getPath());
        FileDownloader.DownloadTask missing = new FileDownloader.DownloadTask(url("/music/missing.mp3"), failed.getPath());
        // addListener returns the downloader, so calls chain; both listeners are added before
        // enqueueing, so no early callback is missed.
        FileDownloader.getInstance().addListener(ok, listener).addListener(missing, listener);
        FileDownloader.getInstance().enqueue(ok);
        FileDownloader.getInstance().enqueue(missing);

        // False after 20 seconds means a task never reported its end.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
        // Exactly one error, carrying the HTTP status of the missing file.
        assertEquals(List.of(404), errors);
        assertTrue("a failed download leaves no file", !failed.exists());
    }
}
