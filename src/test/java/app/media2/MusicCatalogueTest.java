/*
 * Serves a two-entry JSON music catalogue from a local server, points MusicInfoTask.DATA_URL at it
 * and checks what MusicLoader2 returns. Requests are counted, so the test can show that a second
 * load is served from the cache once the server is stopped. A separate case stops the server
 * before any load and expects the catalogue bundled with the app.
 */
package app.media2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.MusicModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MusicCatalogueTest {
    /**
     * An empty url_prefix, and prior values of 1 and 5; High Tide, listed second, is expected
     * first in the result.
     */
    private static final String CATALOGUE = "{\"url_prefix\":\"\",\"list\":["
            + "{\"name\":\"Low Tide.mp3\",\"title\":\"Low Tide\",\"thumbnail\":\"low.jpg\",\"duration\":9000,\"prior\":1},"
            + "{\"name\":\"High Tide.mp3\",\"title\":\"High Tide\",\"thumbnail\":\"high.jpg\",\"duration\":8000,\"prior\":5}]}";
    private HttpServer server;
    /**
     * Atomic, because the handler increments it on the server's thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private Context context;
    /**
     * Restored in tearDown, because DATA_URL is static and would otherwise carry over into other
     * tests.
     */
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MyApplication.instance = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/music_info.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = CATALOGUE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedUrl = MusicInfoTask.DATA_URL;
        MusicInfoTask.DATA_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/music_info.json";
    }

    @After
    public void tearDown() {
        server.stop(0);
        MusicInfoTask.DATA_URL = savedUrl;
    }

    private static List<String> titles(List<MusicModel> musics) {
        List<String> titles = new ArrayList<>();
        for (MusicModel m : musics) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void catalogueIsFetchedOnceThenReadFromTheCache() throws Exception {
        List<MusicModel> first = new MusicLoader2(context).call();
        assertEquals(List.of("High Tide", "Low Tide"), titles(first));
        assertEquals(1, requests.get());
        MusicModel high = first.get(0);
        // The local path is the download directory plus the name without its space: "High
        // Tide.mp3" becomes "HighTide.mp3".
        assertEquals(StorageUtils.getMusicDownloadDir(context) + "HighTide.mp3", high.getPath());
        // The online name formats the catalogue name as given, space included.
        assertEquals(String.format(CachedJsonTask.URL_FORMAT, "High Tide.mp3"), high.getOnlineFilename());

        // With the server down, the same titles and a request count still at 1 prove the second
        // load came from the cache.
        server.stop(0);
        assertEquals(List.of("High Tide", "Low Tide"), titles(new MusicLoader2(context).call()));
        assertEquals(1, requests.get());
    }

    @Test
    public void withoutCacheOrServerTheBundledCatalogueIsUsed() throws Exception {
        // Stopped before any load, so the expected titles come from the bundled catalogue, not
        // from this server.
        server.stop(0);
        assertEquals(List.of("Sunny Day", "Night Drive"), titles(new MusicLoader2(context).call()));
    }
}
