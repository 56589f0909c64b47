/*
 * Builds storage locations and file names for saved media and registers saved images with the
 * MediaStore. Directory helpers create their folder when it is absent, either under the
 * app-specific external files folder VideoMaker21 or under the public DCIM folder.
 * insertImageToGallery adds an image row and then sends a media scanner broadcast.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFiles {

    public static final long SIZE_LIMIT = 512L;

    /**
     * Resolves subPath under getExternalDirectory and creates it, with any missing parents, when
     * it is absent.
     */
    public static File getSubDirectory(Context context, String subPath) {
        File saveDirectory = new File(getExternalDirectory(context), subPath);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        return saveDirectory;
    }

    public static File getDcimDirectory() {
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoMaker21");
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        return dcim;
    }

    /**
     * Context.getExternalFilesDir gives an app-specific folder that needs no storage permission
     * and is removed together with the app.
     */
    public static File getExternalDirectory(Context context) {
        return context.getExternalFilesDir("VideoMaker21");
    }

    public static File getEditImageDirectory(Context context) {
        return getSubDirectory(context, "edit_image");
    }

    public static String getEditImagePath(Context context) {
        return getEditImageDirectory(context).getAbsolutePath();
    }

    /**
     * DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN is in milliseconds, and the raw
     * path goes into DATA. If the insert throws, null is returned and the scan broadcast is still
     * sent with that null Uri.
     */
    public static Uri insertImageToGallery(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        File file = new File(path);
        contentValues.put(MediaStore.Images.Media.TITLE, file.getName());
        contentValues.put(MediaStore.Images.Media.SIZE, file.length());
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Image");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        contentValues.put(MediaStore.Images.Media.DATA, path);
        Uri insert;
        try {
            insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            insert = null;
        }
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
        return insert;
    }

    /**
     * Locale.US keeps the timestamp in ASCII digits. createFileName("clip", "mp4") gives clip_,
     * then the yyyyMMdd_HH_mm_ss stamp, then .mp4; calls within the same second return the same
     * name.
     */
    public static String createFileName(String prefix, String fileExtension) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US);
        Date date = new Date();
        return String.format(Locale.US, "%s_%s.%s", prefix, simpleDateFormat.format(date), fileExtension);
    }
}
