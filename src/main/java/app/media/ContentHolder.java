/*
 * Holds a list of media items together with a load state (NONE, INITED, LOADING, LOADED or
 * FAILED), with every state read and write synchronized on the holder.
 */
package app.media;

import app.media.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentHolder {
    public final List<MediaInfo> items = new ArrayList<>();
    public ContentHolder.LoadState state = ContentHolder.LoadState.NONE;

    public enum LoadState {
        NONE
        , INITED
        , LOADING
        , LOADED
        , FAILED
    }

    public ContentHolder() {
        this.state = ContentHolder.LoadState.INITED;
    }

    public synchronized void  setState(ContentHolder.LoadState loadState) {
        this.state = loadState;
    }

    /**
     * Returns the live list itself, not a copy, so code that adds to it later does so outside this
     * lock.
     */
    public synchronized List<MediaInfo> getItems() {
        return items;
    }

    public synchronized ContentHolder.LoadState getState() {
        return state;
    }

    public synchronized boolean isLoaded() {
        return state == ContentHolder.LoadState.LOADED;
    }

    public synchronized boolean isLoading() {
        return state == ContentHolder.LoadState.LOADING;
    }
}
