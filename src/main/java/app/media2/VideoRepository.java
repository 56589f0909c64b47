/*
 * Provides static helpers for the video screens: date and size formatting, removal of temporary
 * export files, and lookups of saved videos in the Room database or of files in MediaStore. It
 * also renames a video in both the database and MediaStore. LoadVideosTask runs getAllVideos off
 * the main thread and passes a non-null result to its callback.
 */
package app.media2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import app.callback.VideoListCallback;
import app.videodb.VideoDao;
import app.videodb.VideoEntity;
import app.videodb.VideoRename;

import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoRepository {

    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_FORMAT_WEEK = "E,yyyy-MM-dd";
    public static final String DATE_FORMAT_SHORT = "MMM dd, yyyy";

    public static String versionName = "v0";

    /**
     * Formats with the device's default locale. It returns an empty string when the pattern is
     * invalid or theTime is null, because the unboxing then throws inside the try.
     */
    public static String formatDate(Long theTime, String DateFormat) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(DateFormat);
            return df.format(new Date(theTime));
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Deletes only direct children of the export cache directory whose names contain "_tempDw". It
     * does not descend into subfolders, and File.delete leaves non-empty directories in place.
     */
    public static void deleteTempFiles(Context context) {
        File file = new File(StorageUtils.getExportCacheDir(context));
        if (file.isDirectory()) {
            String[] associations = file.list();
            if (associations != null) {
                for (int i = 0; i < associations.length; i++) {
                    if (associations[i].contains("_tempDw")) {
                        new File(file, associations[i]).delete();
                    }
                }
            }
        }
    }

    /**
     * Takes a byte count and picks the first unit whose value is below 1024. Example: 5,242,880
     * bytes is 5120 KB, so the result is ("5.00", "MB"). Sizes under 1 KB still show in KB, so 512
     * gives "0.50". Sizes of 1024 GB or more give two empty strings.
     */
    public static Pair<String, String> formatSize(Double size) {
        Double B = size;
        Double KB = B / 1024;
        Double MB = KB / 1024;
        Double GB = MB / 1024;
        if (KB < 1024) {
            return new Pair<>(String.format(Locale.ENGLISH, "%.2f", KB), "KB");
        }
        if (MB < 1024) {
            return new Pair<>(String.format(Locale.ENGLISH, "%.2f", MB), "MB");
        }
        if (GB < 1024) {
            return new Pair<>(String.format(Locale.ENGLISH, "%.2f", GB), "GB");
        }
        return new Pair<>("", "");
    }

    /**
     * Returns null when the context is null. Otherwise it reads every saved video entity and keeps
     * only those whose file still exists on disk.
     */
    public static List<VideoModel> getAllVideos(Context context1) {
        VideoDao dao = VideoRoomDatabase.getInstance(context1).videoDao();
        if (context1 == null) {
            return null;
        }
        List<VideoEntity> listVideos = dao.getAllNow();
        ArrayList<VideoModel> videos = new ArrayList<>();
        for (VideoEntity entity : listVideos) {
            String path = entity.getPath();
            if (new File(path).exists()) {
                VideoModel videoModel = new VideoModel(entity);
                videos.add(videoModel);
            }
        }
        return videos;
    }


    /**
     * Returns null for a null context. The LIKE prefix matches every video whose path starts with
     * folderPath, including files in its subfolders, newest modified first.
     */
    public static List<VideoModel> queryVideosInFolder(Context context, String folderPath) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        if (context == null) {
            return null;
        }
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DISPLAY_NAME
        };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Video.Media.DATA + " like ?",
                    new String[]{folderPath + "%"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            String title = "";
            String path = "";
            long duration = 0L;
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int displayIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                        if (displayIndex != -1) {
                            title = cursor.getString(displayIndex);
                        } else {
                            title = "Unknow";
                        }
                        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        if (durationIndex != -1) {
                            duration = cursor.getLong(durationIndex);
                        }
                        File file = new File(path);
                        // A row is kept only with a non-empty path, an existing file, a positive
                        // duration and a non-zero file size.
                        if (!TextUtils.isEmpty(path) && new File(path).exists() && duration > 0 && file.length() > 0) {
                            VideoModel videoModel = new VideoModel(title, path, duration, file.length());
                            videos.add(videoModel);
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return videos;
    }

    /**
     * The new path is newName inside the movies directory. The database row is found by the old
     * path and updated before MediaStore is asked to rename. The method returns the new path.
     */
    public static String renameVideo(Context context, VideoModel videoModel, String newName) {
        String filePath = StorageUtils.getMoviesDir() + File.separator + newName;
        VideoDao dao = VideoRoomDatabase.getInstance(context).videoDao();
        int id = dao.getIdByPath(videoModel.getPath());
        VideoRename videoRename = new VideoRename(id, newName, filePath);
        dao.update(videoRename);
        MediaStoreUtils.renameVideo(context, videoModel, newName);
        return filePath;
    }

    /**
     * doInBackground reads the database off the main thread. onPostExecute then runs on the main
     * thread and calls the listener only when both the listener and the list are non-null; the
     * list is null when the activity is null.
     */
    public static class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        public Activity activity;
        public VideoListCallback listener;
        public String folderName;

        public LoadVideosTask(Activity mActivity, VideoListCallback mOnVideoListener, String folderName) {
            this.activity = mActivity;
            this.listener = mOnVideoListener;
            this.folderName = folderName;
        }

        @Override
        public void onPostExecute(List<VideoModel> videoModelList) {
            super.onPostExecute(videoModelList);
            if (listener != null && videoModelList != null) {
                listener.onVideoListLoaded(videoModelList);
            }
        }

        @Override
        public List<VideoModel> doInBackground(Void... voids) {
            return VideoRepository.getAllVideos(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
