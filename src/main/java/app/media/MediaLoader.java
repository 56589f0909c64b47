/*
 * Runs background loads of audio, photo and video listings, keeping one ContentHolder per media
 * key in a shared map so that repeat requests made while loading or after success are only logged.
 * init must supply a Context first; every load method checks it and throws MediaException
 * otherwise. Each load creates or reuses the holder for its key, marks it LOADING, and hands a
 * task holding the holder's list to the shared BackgroundTask. The task's callback later marks the
 * holder LOADED or FAILED. Only the audio path reports its outcome to a caller's LoadCallback.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import errors.MediaException;

import app.media.model.AudioItem;
import app.media.model.MediaInfo;
import app.media.model.PhotoItem;
import app.media.model.VideoItem;

import tasks.AudioLoadTask;
import tasks.BackgroundTask;
import tasks.PhotoLoadTask;
import tasks.VideoLoadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaLoader<T> {
    public static final String TAG = "a";
    public final BackgroundTask loader = new BackgroundTask();
    /**
     * compareAndSet lets only the first getInstance call build the instance, and the method is
     * synchronized as well.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static MediaLoader instance;
    /**
     * Maps the keys content.AUDIO, content.PHOTO and content.VIDEO to their holders; each entry is
     * added by the first load request for that key.
     */
    public final Map<String, ContentHolder> contentStates = new HashMap<>();
    public Context context;

    public interface LoadCallback {
        void onSuccess(MediaInfo info);
        void onFailure(MediaInfo info);
    }

    public static synchronized MediaLoader getInstance() {
        if (initialized.compareAndSet(false, true)) {
            instance = new MediaLoader<>();
        }
        return instance;
    }

    /**
     * Stores the context on the singleton; without this call every load method throws
     * MediaException.
     */
    public static void init(Context context) {
        getInstance().context = context;
    }

    public final void checkContext() throws MediaException {
        if (context == null) {
            throw new MediaException("initWithContext no called, mContext ==  null");
        }
    }

    public final void startAudioLoad(LoadCallback callback) throws MediaException {
        // Start time, so the completion log can report the elapsed milliseconds.
        long t = System.currentTimeMillis();

        checkContext();

        MediaInfo info = new AudioItem();
        String key = "content.AUDIO";
        Log.d(TAG, "start load content: " + key);

        // A fresh holder is built on every call but stored only when the key is absent; otherwise
        // the existing holder replaces it, so state carries over between calls.
        ContentHolder holder = new ContentHolder();
        if (contentStates.containsKey(key)) {
            holder = contentStates.get(key);
        } else {
            contentStates.put(key, holder);
        }

        List<MediaInfo> list = holder.getItems();

        // INITED and FAILED holders pass this guard, so a failed load is retried on the next call,
        // while LOADING and LOADED requests are only logged.
        if (!holder.isLoading() && !holder.isLoaded()) {
            holder.setState(ContentHolder.LoadState.LOADING);

            loader.execute(new AudioLoadTask<>(context, list, info), new BackgroundTask.BackgroundTaskCallback<MediaInfo>() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(getTag(), "onFailure: " + exception.getMessage());
                    // Marking the holder FAILED reopens the guard above so that a later call can
                    // start the load again.
                    contentStates.get(key).setState(ContentHolder.LoadState.FAILED);
                    if (callback != null) {
                        callback.onFailure(info);
                    }
                }

                @Override
                public void onComplete(MediaInfo value) {
                    // The holder is found by the completed item's media type, so this relies on
                    // getMediaType returning the registered key, such as content.AUDIO; otherwise
                    // the lookup finds no holder.
                    String key = value.getMediaType();

                    ContentHolder holder = contentStates.get(key);
                    holder.setState(ContentHolder.LoadState.LOADED);
                    List<MediaInfo> list = holder.getItems();
                    Log.d(TAG, String.format("onComplete, type = %s, key = %s,  size: %d, time spent: %d ms",
                            value.name(), value.getMediaType(), list.size(), System.currentTimeMillis() - t));

                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                }
            });
        } else {
            Log.d(TAG, key + " content state: " + holder.getState());
        }
    }

    /**
     * Returns null until the first audio load has put its holder in the map; the photo and video
     * getters behave the same way.
     */
    public ContentHolder getAudioState() {
        new AudioItem();
        return contentStates.get("content.AUDIO");
    }

    public ContentHolder getPhotoState() {
        new PhotoItem();
        return contentStates.get("content.PHOTO");
    }

    public ContentHolder getVideoState() {
        new VideoItem();
        return contentStates.get("content.VIDEO");
    }

    /**
     * Loads with no callback; startAudioLoad checks for null before notifying, so the outcome
     * shows only through getAudioState.
     */
    public void loadAudio() throws MediaException {
        startAudioLoad(null);
    }

    public void loadAudioWithCallback(LoadCallback callback) throws MediaException {
        startAudioLoad(callback);
    }

    /**
     * Follows the audio flow under the key content.PHOTO but takes no caller callback, so success
     * or failure is visible only through getPhotoState.
     */
    public void loadPhotos() throws MediaException {
        long t = System.currentTimeMillis();

        checkContext();

        PhotoItem info = new PhotoItem();
        String key = "content.PHOTO";
        Log.d(TAG, "start load content: " + key);

        ContentHolder holder = new ContentHolder();
        if (contentStates.containsKey(key)) {
            holder = contentStates.get(key);
        } else {
            contentStates.put(key, holder);
        }

        List<MediaInfo> list = holder.getItems();

        if (!holder.isLoading() && !holder.isLoaded()) {
            holder.setState(ContentHolder.LoadState.LOADING);

            loader.execute(new PhotoLoadTask<>(context, list, info), new BackgroundTask.BackgroundTaskCallback<MediaInfo>() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(getTag(), "onFailure: " + exception.getMessage());
                    contentStates.get(key).setState(ContentHolder.LoadState.FAILED);
                }

                @Override
                public void onComplete(MediaInfo value) {
                    String key = value.getMediaType();

                    ContentHolder holder = contentStates.get(key);
                    holder.setState(ContentHolder.LoadState.LOADED);
                    List<MediaInfo> list = holder.getItems();
                    Log.d(TAG, String.format("onComplete, type = %s, key = %s,  size: %d, time spent: %d ms",
                            value.name(), value.getMediaType(), list.size(), System.currentTimeMillis() - t));
                }
            });
        } else {
            Log.d(TAG, key + " content state: " + holder.getState());
        }
    }

    /**
     * The same flow for videos under the key content.VIDEO, observable only through getVideoState.
     */
    public void loadVideos() throws MediaException {
        long t = System.currentTimeMillis();

        checkContext();

        VideoItem info = new VideoItem();
        String key = "content.VIDEO";
        Log.d(TAG, "start load content: " + key);

        ContentHolder holder = new ContentHolder();
        if (contentStates.containsKey(key)) {
            holder = contentStates.get(key);
        } else {
            contentStates.put(key, holder);
        }

        List<MediaInfo> list = holder.getItems();

        if (!holder.isLoading() && !holder.isLoaded()) {
            holder.setState(ContentHolder.LoadState.LOADING);

           loader.execute(new VideoLoadTask<>(context, list, info), new BackgroundTask.BackgroundTaskCallback<MediaInfo>() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(getTag(), "onFailure: " + exception.getMessage());
                    contentStates.get(key).setState(ContentHolder.LoadState.FAILED);
                }

                @Override
                public void onComplete(MediaInfo value) {
                    String key = value.getMediaType();

                    ContentHolder holder = contentStates.get(key);
                    holder.setState(ContentHolder.LoadState.LOADED);
                    List<MediaInfo> list = holder.getItems();
                    Log.d(TAG, String.format("onComplete, type = %s, key = %s,  size: %d, time spent: %d ms",
                            value.name(), value.getMediaType(), list.size(), System.currentTimeMillis() - t));
                }
            });
        } else {
            Log.d(TAG, key + " content state: " + holder.getState());
        }

    }

    public static String getTag() {
        return TAG;
    }

    public BackgroundTask getLoader() {
        return loader;
    }

}
