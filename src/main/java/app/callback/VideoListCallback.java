/*
 * Single-method listener handed the loaded list of video models.
 */
package app.callback;

import com.dallavan.vmaker21.model.VideoModel;

import java.util.List;

public interface VideoListCallback {
    void onVideoListLoaded(List<VideoModel> videoList);
}
