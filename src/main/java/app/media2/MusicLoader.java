package app.media2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.model.MusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.MusicAlbum;

/**
 * The device's songs from the MediaStore, grouped into albums by folder, and the names online
 * tracks are fetched under. The song list is kept until clearCache.
 */
public class MusicLoader {
    public static List<MusicModel> songs;

    /**
     * Starts the music picker on a fresh MediaStore read.
     */
    public static void init() {
        clearCache();
    }

    public static void clearCache() {
        songs = null;
    }

    /**
     * Local songs, newest first. Rows whose file is gone are left out.
     */
    public static synchronized List<MusicModel> loadSongs(Context context) {
        if (songs != null) {
            return songs;
        }
        List<MusicModel> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(5));
                String folderName = new File(path).getParentFile().getName();
                list.add(new MusicModel(0, cursor.getInt(3), artUri, cursor.getLong(4), cursor.getLong(0), path,
                        folderName, context, R.drawable.music, cursor.getInt(3), cursor.getString(2), false,
                        null, cursor.getString(2), null, null, null, 0, false, false, MusicModel.STATUS_LOCAL));
            }
            cursor.close();
        }
        songs = list;
        return songs;
    }

    /**
     * One album per folder, in the order the folders first appear in loadSongs.
     */
    public static List<MusicAlbum> loadAlbums(Context context) {
        Map<String, List<MusicModel>> folders = new LinkedHashMap<>();
        for (MusicModel song : loadSongs(context)) {
            if (!folders.containsKey(song.folderName)) {
                folders.put(song.folderName, new ArrayList<>());
            }
            folders.get(song.folderName).add(song);
        }
        List<MusicAlbum> albums = new ArrayList<>();
        for (Map.Entry<String, List<MusicModel>> entry : folders.entrySet()) {
            albums.add(new MusicAlbum(entry.getValue().get(0).artUri, entry.getKey(), entry.getValue()));
        }
        return albums;
    }

    /**
     * Duration in milliseconds, 0 when the file can't be read.
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Address an online track named in music_info.json is downloaded from.
     */
    public static String getFilename(String name) {
        return String.format(CachedJsonTask.URL_FORMAT, name);
    }

    /**
     * Address of an online track's thumbnail.
     */
    public static String getThumb(String thumbnail) {
        return String.format(CachedJsonTask.URL_FORMAT, thumbnail);
    }
}
