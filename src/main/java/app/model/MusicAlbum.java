/*
 * Groups a list of songs under an album title and an art Uri. The second constructor instead
 * describes an entry known only by a resource id, with an empty title and no art or song list.
 */
package app.model;

import android.net.Uri;

import com.dallavan.vmaker21.model.MusicModel;

import java.util.List;

public class MusicAlbum {
    public int songCount=0;
    public String albumTitle;
    public Uri artUri;
    public int resourceId;
    public List<MusicModel> songs;

    public MusicAlbum(Uri bm, String name, List<MusicModel> songFolders) {
        this.artUri = bm;
        this.albumTitle = name;
        this.songs = songFolders;
    }

    public MusicAlbum(int resourceId) {
        this.albumTitle = "";
        this.artUri = null;
        this.resourceId = resourceId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public Uri getArtUri() {
        return artUri;
    }
    public List<MusicModel> getSongs() {
        return songs;
    }
    /**
     * The count comes from the list size, so songs must be non-null, which the resource-id
     * constructor does not provide.
     */
    public int getSongCount() {
        return songs.size();
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setArtUri(Uri artUri) {
        this.artUri = artUri;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

}
