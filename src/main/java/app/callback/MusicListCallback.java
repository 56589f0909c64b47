/*
 * Listener notified separately with a loaded list of music items and with a list of albums.
 */
package app.callback;

import com.dallavan.vmaker21.model.MusicModel;

import app.model.MusicAlbum;

import java.util.List;

public interface MusicListCallback {
    void onMusicListLoaded(List<MusicModel> musicList);

    void onAlbumsLoaded(List<MusicAlbum> albums);
}
