/*
 * Fronts VideoDao for the UI layer. Each public write posts a lambda to
 * VideoRoomDatabase.databaseExecutor and returns at once; the private ...Now method then calls the
 * DAO on the executor's thread. The constructor reads every row once into videos, which nothing
 * here updates afterwards, and keeps the LiveData from getAll, which follows later writes.
 */
package app.videodb;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.dallavan.vmaker21.db.VideoRoomDatabase;

import java.util.List;

public class VideoRepository {
    public VideoDao dao;
    public List<VideoEntity> videos;
    public LiveData<List<VideoEntity>> liveVideos;

    public VideoRepository(Application application) {
        VideoRoomDatabase db = VideoRoomDatabase.getInstance(application);
        dao = db.videoDao();
        // Reads the rows at once, apart from the getAll result kept in liveVideos.
        videos = dao.getAllNow();
        liveVideos = dao.getAll();
    }


    public void delete(VideoEntity video) {
        VideoRoomDatabase.databaseExecutor.execute(() -> deleteNow(video));
    }

    private void deleteNow(VideoEntity video) {
        dao.delete(video);
    }


    public void deleteByPath(String videoPath) {
        VideoRoomDatabase.databaseExecutor.execute(() -> deleteByPathNow(videoPath));
    }

    private void deleteByPathNow(String videoPath) {
        dao.deleteByPath(videoPath);
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }

    public LiveData<List<VideoEntity>> getLiveVideos() {
        return liveVideos;
    }

    public void insert(VideoEntity video) {
        VideoRoomDatabase.databaseExecutor.execute(() -> insertNow(video));
    }

    private void insertNow(VideoEntity video) {
        dao.insert(video);
    }

    /**
     * The id lookup and the update both run in the same queued task, one after the other.
     */
    public void rename(String path, String newName, String newPath) {
        VideoRoomDatabase.databaseExecutor.execute(() -> renameNow(path, newName, newPath));
    }

    private void renameNow(String path, String newName, String newPath) {
        // When no row has this path, id is 0, so the update matches no row unless one has id 0.
        int id = dao.getIdByPath(path);
        VideoRename rename = new VideoRename(id, newName, newPath);
        dao.update(rename);
    }
}
