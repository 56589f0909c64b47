/*
 * Gives UI code an AndroidViewModel over its own VideoRepository built from the Application. The
 * constructor keeps the repository's row list and LiveData in final fields, and every write is
 * forwarded unchanged, so writes run on the repository's executor. videos therefore shows the
 * table as it was when this model was created, while liveVideos follows later changes.
 */
package app.videodb;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class VideoViewModel extends AndroidViewModel {
    public VideoRepository repository;
    public final List<VideoEntity> videos;
    public final LiveData<List<VideoEntity>> liveVideos;

    public VideoViewModel(Application application) {
        super(application);
        repository = new VideoRepository(application);
        videos = repository.getVideos();
        liveVideos = repository.getLiveVideos();
    }

    public void delete(VideoEntity video) {
        repository.delete(video);
    }

    public void deleteByPath(String videoPath) {
        repository.deleteByPath(videoPath);
    }


    public List<VideoEntity> getVideos() {
        return videos;
    }

    public LiveData<List<VideoEntity>> getLiveVideos() {
        return liveVideos;
    }

    public void insert(VideoEntity video) {
        repository.insert(video);
    }

    public void rename(String path, String newName, String newPath) {
        repository.rename(path, newName, newPath);
    }
}
