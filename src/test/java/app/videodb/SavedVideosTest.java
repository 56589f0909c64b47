package app.videodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media2.StorageUtils;
import app.media2.VideoRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton outlives one test's application.
        VideoRoomDatabase.instance = null;
        MyApplication.instance = app;
    }

    /** Observes the live list until it satisfies done, as the studio screen does. */
    static List<VideoEntity> await(LiveData<List<VideoEntity>> live, Predicate<List<VideoEntity>> done)
            throws InterruptedException {
        final List<VideoEntity>[] last = new List[1];
        live.observeForever(list -> last[0] = list);
        for (int i = 0; i < 1000 && (last[0] == null || !done.test(last[0])); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("live list never reached the expected state: " + names(last[0]), last[0] != null && done.test(last[0]));
        return last[0];
    }

    static List<String> names(List<VideoEntity> list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (VideoEntity e : list) {
                names.add(e.getName());
            }
        }
        return names;
    }

    static VideoEntity saved(String name, long date) {
        VideoEntity entity = new VideoEntity(name, "/movies/" + name, "/thumbs/" + name, 12000);
        entity.setDateModified(date);
        return entity;
    }

    @Test
    public void savedVideosAreListedNewestFirstRenamedAndDeleted() throws Exception {
        VideoViewModel viewModel = new VideoViewModel(app);
        viewModel.insert(saved("a.mp4", 1000L));
        viewModel.insert(saved("b.mp4", 3000L));
        viewModel.insert(saved("c.mp4", 2000L));

        List<VideoEntity> list = await(viewModel.getLiveVideos(), l -> l.size() == 3);
        assertEquals(List.of("b.mp4", "c.mp4", "a.mp4"), names(list));
        assertEquals(Integer.valueOf(12000), list.get(0).getDuration());

        viewModel.rename("/movies/a.mp4", "holiday.mp4", "/movies/holiday.mp4");
        list = await(viewModel.getLiveVideos(), l -> names(l).contains("holiday.mp4"));
        VideoEntity renamed = list.get(2);
        assertEquals("/movies/holiday.mp4", renamed.getPath());
        assertEquals(Long.valueOf(1000L), renamed.getDateModified());

        viewModel.deleteByPath("/movies/b.mp4");
        viewModel.delete(renamed);
        list = await(viewModel.getLiveVideos(), l -> l.size() == 1);
        assertEquals(List.of("c.mp4"), names(list));
    }

    @Test
    public void renameMovesTheFileAndUpdatesTheRow() throws Exception {
        File movies = new File(StorageUtils.getMoviesDir());
        movies.mkdirs();
        File exported = new File(movies, "trip.mp4");
        Files.write(exported.toPath(), new byte[]{1, 2, 3});
        VideoEntity entity = new VideoEntity("trip.mp4", exported.getPath(), "/thumbs/trip.jpg", 3000);
        entity.setDateModified(5000L);
        VideoRoomDatabase.getInstance(app).videoDao().insert(entity);
        VideoViewModel viewModel = new VideoViewModel(app);
        VideoEntity row = await(viewModel.getLiveVideos(), l -> l.size() == 1).get(0);

        String newPath = VideoRepository.renameVideo(app, new VideoModel(row), "beach.mp4");

        assertEquals(new File(movies, "beach.mp4").getPath(), newPath);
        assertTrue(!exported.exists());
        assertEquals(3, Files.readAllBytes(new File(newPath).toPath()).length);
        VideoEntity renamed = await(viewModel.getLiveVideos(), l -> names(l).contains("beach.mp4")).get(0);
        assertEquals(newPath, renamed.getPath());
        assertEquals(row.getId(), renamed.getId());
    }
}
