/*
 * Keeps the MediaStore image and video tables in step with files the app writes, renames and
 * deletes, matching rows on their _data file path. The insert methods build a row from the file's
 * name, size and the current time in seconds and return the new row's URI. They return null when
 * the insert throws the caught exception type: SecurityException, or any Exception in insertVideo.
 * renameVideo moves the file on disk and then calls updateVideoRecord, which rewrites the row
 * stored under the old path. If no such row exists, updateVideoRecord falls back to scanVideo,
 * which either broadcasts a scan request or inserts a row, depending on SDK level. scanFile always
 * goes through the media scanner.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.dallavan.vmaker21.model.VideoModel;

import java.io.File;

import paths.PathJoiner;

public class MediaStoreUtils {
    public static final String TAG = "m";

    public static Uri insertImage(Context context, String path) {
        Uri contentUri = getImageUri();
        File mFile = new File(path);
        ContentValues values = new ContentValues();
        values.put("title", mFile.getName());
        values.put("_display_name", mFile.getName());
        values.put("_size", Long.valueOf(mFile.length()));
        // Stored in seconds.
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("mime_type", "image/*");
        values.put("_data", path);
        try {
            return context.getContentResolver().insert(contentUri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same row as insertImage plus a description column.
     */
    public static Uri insertImageWithDescription(Context context, String path, String description) {
        Uri contentUri = getImageUri();
        File mFile = new File(path);
        ContentValues values = new ContentValues();
        values.put("title", mFile.getName());
        values.put("_display_name", mFile.getName());
        values.put("_size", Long.valueOf(mFile.length()));
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("mime_type", "image/*");
        values.put("_data", path);
        values.put("description", description);
        try {
            return context.getContentResolver().insert(contentUri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Completion callback for scanFile. It is empty, so scan results are not acted on.
     */
    public static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * The only insert that stores a duration, and the only one that catches every Exception rather
     * than just SecurityException.
     */
    public static Uri insertVideo(Context context, String path, long duration) {
        Uri contentUri = getVideoUri();
        File mFile = new File(path);
        ContentValues values = new ContentValues();
        values.put("title", mFile.getName());
        values.put("_display_name", mFile.getName());
        values.put("_size", Long.valueOf(mFile.length()));
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("mime_type", "video/*");
        values.put("_data", path);
        values.put("duration", Long.valueOf(duration));
        try {
            return context.getContentResolver().insert(contentUri, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri insertVideoWithDescription(Context context, String path, String description) {
        Uri contentUri = getVideoUri();
        File mFile = new File(path);
        ContentValues values = new ContentValues();
        values.put("title", mFile.getName());
        values.put("_display_name", mFile.getName());
        values.put("_size", Long.valueOf(mFile.length()));
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("mime_type", "video/*");
        values.put("_data", path);
        values.put("description", description);
        try {
            return context.getContentResolver().insert(contentUri, values);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Above Q it only broadcasts a scan request for the model's path and returns. On Q and earlier
     * it inserts a row directly, using the model's title plus ".mp4" as the display name, whatever
     * the file's real extension.
     */
    public static void scanVideo(Context context, VideoModel mVideo) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(mVideo.path))));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", mVideo.path);
        values.put("_display_name", mVideo.getTitle() + ".mp4");
        values.put("_size", Long.valueOf(mVideo.getSize()));
        values.put("mime_type", "video/*");
        values.put("duration", Long.valueOf(mVideo.getDuration()));
        // getDate is divided by 1000 so date_added holds seconds, like the other inserts.
        values.put("date_added", Long.valueOf(mVideo.getDate() / 1000));
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Removes only rows whose _data exactly equals path; the file on disk is left alone.
     */
    public static void deleteVideoByPath(Context context, String path) {
        String[] selectionArgs = new String[]{path};
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", selectionArgs);
    }

    public static void renameVideo(Context context, VideoModel videoModel, String display_name) {
        // display_name becomes the whole new file name under the movies directory, so any
        // extension must already be part of it.
        String newPath = PathJoiner.join(new StringBuilder().append(StorageUtils.getMoviesDir()), File.separator, display_name);
        File oldFile = new File(videoModel.getPath());
        File newFile = new File(newPath);
        boolean renameSuccess = oldFile.renameTo(newFile);
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("renameVideo path = ");
        sb.append(newPath);
        Log.d(tag, sb.toString());
        // renameTo reports failure by returning false. In that case neither the model nor
        // MediaStore changes, and only a log line is written.
        if (renameSuccess) {
            // The old path is captured before setPath overwrites it, because updateVideoRecord
            // needs it to find the existing row.
            String oldPath = videoModel.getPath();
            videoModel.setPath(newPath);
            updateVideoRecord(context, videoModel, oldPath);
            return;
        }
        Log.d(tag, "renameVideo " + renameSuccess);
    }

    /**
     * Sets title to newName and _data to dirSave on matching video rows. Any update failure is
     * swallowed, and the method returns nothing either way.
     */
    public static void updateVideoPath(String originalPath, String newName, Context context, String dirSave) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{originalPath}, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", newName);
        contentValues.put("_data", dirSave);
        File file = new File(originalPath);
        try {
            // The match uses the absolute form of originalPath, which equals originalPath only
            // when that was already absolute.
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[]{file.getAbsolutePath()});
        } catch (Exception ignored) {
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A null cursor or an empty result both fall back to scanVideo. When a row is found, its
     * display name and path are rewritten from the model's new path.
     */
    public static void updateVideoRecord(Context context, VideoModel videoModel, String oldVideoPath) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = new String[]{oldVideoPath};
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", selectionArgs, null);
        if (cursor == null) {
            scanVideo(context, videoModel);
        } else if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("_display_name", new File(videoModel.path).getName());
            values.put("_data", videoModel.path);
            try {
                // Selection uses the old path, since the row still holds it.
                resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_data = ?", selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        } else {
            cursor.close();
            scanVideo(context, videoModel);
        }
    }

    /**
     * Nothing happens for a path that does not exist. For an existing file, both the scanner
     * connection and the legacy scan broadcast are used.
     */
    public static void scanFile(Context context, String path) {
        File f = new File(path);
        if (f.exists()) {
            MediaScannerConnection.scanFile(context, new String[]{f.toString()}, null, MediaStoreUtils::onMediaScanned);
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.fromFile(f));
            context.sendBroadcast(mediaScanIntent);
        }
    }

    public static void deleteImageByPath(Context context, String imagePath) {
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{imagePath});
    }

    public static Uri getImageUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri getVideoUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
