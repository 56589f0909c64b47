/*
 * Gathers file-system and media helpers for the app: building and creating folders under the app's
 * external files directory, copying and moving files and content URIs, registering saved images
 * and videos with MediaStore, reading video duration and loading video thumbnails with Glide. It
 * also has a few view and intent helpers. Most path getters go through getSubDirectory, which
 * creates the folder on demand, so callers can write into the returned location directly. Every
 * method is static and the class keeps no mutable state; the methods share only the Constants
 * names and the Context passed in.
 */
package app.imageedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.slideshow.videomaker.R;

import java.util.Optional;

import app.edit.model.FrameSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StorageUtils {
    /**
     * A size in megabytes, the same unit getAvailableSpaceMb returns.
     */
    public static final long MIN_SPACE_MB = 512;

    public static long getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are the available block count times the block size, divided by 1048576 (1024
        // × 1024) with truncation. For example, 300000 blocks of 4096 bytes is 1228800000 bytes,
        // which gives 1171 MB. The long product avoids int overflow on large volumes. This
        // measures the shared external storage root, not the app folder.
        return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1048576;
    }

    /**
     * Builds the sticker catalog in a fixed order. Each entry pairs a localized title with a
     * folder path and a count, and reload() is called on it before it is added. The list order
     * here is the order callers receive.
     */
    public static List<FrameSequence> getStickers(Context context) {
        List<FrameSequence> stickers = new ArrayList<>();

        stickers.add(new FrameSequence(context.getString(R.string.sticker_balloon_party), "sticker/1/", 40).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_big_eye), "sticker/2/", 31).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_butterfly), "sticker/3/", 9).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_cute), "sticker/4/", 19).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_emoji_3d), "sticker/5/", 30).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_halloween), "sticker/6/", 31).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_heart), "sticker/7/", 32).reload());
        stickers.add(new FrameSequence(context.getString(R.string.sticker_hot_summer), "sticker/8/", 26).reload());

        return stickers;
    }

    /**
     * Resolves subName under getAppExternalDir and creates it, along with any missing parents,
     * when it is absent. The mkdirs result is ignored, so the returned File is not guaranteed to
     * exist.
     */
    public static File getSubDirectory(Context context, String subName) {
        File subDir = new File(getAppExternalDir(context), subName);
        if (!subDir.exists())
            //noinspection ResultOfMethodCallIgnored
            subDir.mkdirs();
        return subDir;
    }

    public static File getAppExternalDir(Context context) {
        // This is a per-app folder named VideoMaker21 on external storage. Android removes it when
        // the app is uninstalled, and from API 19 it needs no storage permission.
        return context.getExternalFilesDir("VideoMaker21");
    }

    public static File getAppDirectory() {
        // Unlike getAppExternalDir, this points into the shared public DCIM directory, so it
        // outlives the app and other apps can see it. It is created on demand and its absolute
        // path is logged.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoMaker21");
        if (!dir.exists())
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        Log.d("zzAppUtil", "getAppDirectory: " + dir.getAbsolutePath());
        return dir;
    }

    public static File getTempDir(Context context) {
        return getSubDirectory(context, Constants.TEMP_DIR);
    }

    public static File getEffectFrameDir(Context context) {
        return getSubDirectory(context, Constants.EFFECT_FRAME_DIR);
    }

    public static File getOnlineEffectFrameDir(Context context) {
        return getSubDirectory(context, Constants.ONLINE_EFFECT_FRAME_DIR);
    }

    public static String getOnlineEffectFramePath(Context context) {
        return getOnlineEffectFrameDir(context).getAbsolutePath();
    }

    public static File getStickerDir(Context context) {
        return getSubDirectory(context, Constants.STICKER_DIR);
    }

    public static File getMusicDir(Context context) {
        return getSubDirectory(context, Constants.MUSIC_DIR);
    }

    public static String getMusicPath(Context context) {
        return getMusicDir(context).getAbsolutePath();
    }

    public static File getOnlineMusicDir(Context context) {
        return getSubDirectory(context, Constants.ONLINE_MUSIC_DIR);
    }

    public static String getOnlineMusicPath(Context context) {
        return getOnlineMusicDir(context).getAbsolutePath();
    }

    public static File getVideoDir(Context context) {
        return getSubDirectory(context, Constants.VIDEO_DIR);
    }

    public static String getVideoPath(Context context) {
        return getVideoDir(context).getAbsolutePath();
    }

    public static File getImageDir(Context context) {
        return getSubDirectory(context, Constants.IMAGE_DIR);
    }

    /**
     * Nests one level below the image folder, so getImageSubDirectory(ctx, "a") yields
     * …/VideoMaker21/image/a. getImageDir creates the image level and this method creates the last
     * level.
     */
    public static File getImageSubDirectory(Context context, String subName) {
        File subDir = new File(getImageDir(context), subName);
        if (!subDir.exists())
            //noinspection ResultOfMethodCallIgnored
            subDir.mkdirs();
        return subDir;
    }

    public static String getImagePath(Context context) {
        return getImageDir(context).getAbsolutePath();
    }

    public static File getEditImageDir(Context context) {
        return getSubDirectory(context, Constants.EDIT_IMAGE_DIR);
    }

    public static String getEditImagePath(Context context) {
        return getEditImageDir(context).getAbsolutePath();
    }

    /**
     * Only builds the path: the folder is created, but the file itself is neither checked nor
     * created.
     */
    public static File getDefaultEffectFrameFile(Context context) {
        return new File(getEffectFrameDir(context), Constants.DEFAULT_FRAME_FILE);
    }

    /**
     * Returns a path with no extension, such as …/VideoMaker21/video/Default_video1;
     * getDefaultVideoMp4Path appends .mp4.
     */
    public static String getDefaultVideoPath(Context context) {
        return getVideoPath(context) + File.separator + Constants.DEFAULT_VIDEO_NAME;
    }

    public static String getDefaultVideoMp4Path(Context context) {
        return getDefaultVideoPath(context) + Constants.MP4_EXTENSION;
    }

    public static String getDefaultCutMusicPath(Context context) {
        return getMusicPath(context) + File.separator + Constants.DEFAULT_CUT_MUSIC_FILE;
    }

    public static String getDefaultCutMusic2Path(Context context) {
        return getMusicPath(context) + File.separator + Constants.DEFAULT_CUT_MUSIC_2_FILE;
    }

    public static void loadVideoThumbnail(Context context, String videoPath, ImageView thumbnail, long time) {
        // time arrives in milliseconds and is scaled to microseconds, the unit Glide's frame
        // option takes; for example, 2500 ms becomes 2500000 µs.
        time *= 1000;
        try {
            // override(250, 250) asks for a 250 by 250 target size, so the frame is decoded at
            // thumbnail size rather than at full resolution.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .frame(time)
                    .override(250, 250);

            // Glide loads asynchronously, so this catch only sees errors thrown while the request
            // is built, not failures to load the frame.
            com.bumptech.glide.Glide
                    .with(context)
                    .asBitmap()
                    .load(videoPath)
                    .apply(requestOptions)
                    .into(thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a row describing an existing image file to the external images table, then broadcasts a
     * scan request for the returned URI. If insert throws, the error is printed, and both the
     * broadcast and the return value carry a null URI.
     */
    public static Uri addImageToMediaStore(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        File f = new File(path);
        values.put(MediaStore.Images.Media.TITLE, f.getName());
        values.put(MediaStore.Images.Media.SIZE, f.length());
        // DATE_ADDED and DATE_MODIFIED are in seconds, hence the /1000, while DATE_TAKEN is in
        // milliseconds, so one clock reading is stored in two units.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.DATA, path);
        Uri uri = null;
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
        return uri;
    }

    // create InputStream from Uri, and copy content to File
    public static boolean copyUriToFile(Context context, Uri in, File out) {

        ContentResolver resolver = context.getContentResolver();

        // Both streams are closed by try-with-resources even when a read or write throws. Any
        // exception, including a null stream from the resolver, makes the method return false and
        // may leave a partial out file.
        try (InputStream inputStream = resolver.openInputStream(in);
             OutputStream outputStream = new FileOutputStream(out)) {
            int available = inputStream.available();
            Log.d("pppp", "available size: " + available);
            // available() may report 0, and a zero-length read never reaches the end of the stream
            int bufferSize = available > 0 ? available : 1024;
            // A stream that reports 8192 available bytes is copied in 8192-byte chunks; one that
            // reports 0 is copied in 1024-byte chunks.
            byte[] buff = new byte[bufferSize];
            int read;
            byte[] buffTemp = new byte[available];
            // Stops only when read returns -1. The buffer size sets just the chunk size, so the
            // copy is complete even when available() underestimates the total length.
            do {
                read = inputStream.read(buff, 0, bufferSize);
                if (read != -1) {
                    outputStream.write(buff, 0, read);
                }
            }
            while (read != -1);
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Moves the file with File.renameTo, after creating missing destination folders. renameTo does
     * not copy across volumes, so the move can fail there. The method returns false when the
     * source is missing, when the destination has no parent, or when the rename fails.
     */
    public static boolean moveFile(File oriFile, File dstFile) {
        try {
            if (!oriFile.exists())
                return false;

            File destDir = dstFile.getParentFile();
            if (destDir == null)
                return false;

            if (!destDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destDir.mkdirs();
            }

            boolean success = oriFile.renameTo(dstFile);

            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false when no default .mp4 exists yet; otherwise the result is that of moveFile.
     */
    public static boolean moveDefaultVideoTo(Context context, File dstFile) {
        File oriFile = new File(getDefaultVideoMp4Path(context));
        if (!oriFile.exists())
            return false;
        return moveFile(oriFile, dstFile);
    }

    public static View createControlItemView(Context context, int id, int nameResId, int thumbResId) {
        // Inflating with a null parent drops the root's layout parameters until the caller adds
        // the view to a container.
        View item = LayoutInflater.from(context).inflate(R.layout.layout_control_item, null);
        item.setId(id);
        ImageView thumbnail = item.findViewById(R.id.iv_control_thumb);
        TextView name = item.findViewById(R.id.tv_control_name);
        thumbnail.setImageResource(thumbResId);
        name.setText(nameResId);
        return item;
    }

    /**
     * Copies a file or a whole folder tree. Folders are recreated with mkdir, which needs dst's
     * parent to exist already, and each child is copied into the matching child path. Files are
     * streamed in 1024-byte chunks, and an IOException reaches the caller.
     */
    public static void copyFileOrDirectory(File src, File dst) throws IOException {

        if (src.isDirectory()) {

            if (!dst.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dst.mkdir();
            }

            String files[] = src.list();

            for (int i = 0; i < src.listFiles().length; i++) {
                File src1 = new File(src, files[i]);
                File dst1 = new File(dst, files[i]);
                copyFileOrDirectory(src1, dst1);
            }

        } else {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        }
    }

    @SuppressLint("Range")
    public static Uri addVideoToMediaStore(Context context, String videoPath, String title, long duration) {
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.DATA, videoPath);
        // Stored as passed; MediaStore reads DURATION as milliseconds, which is the unit
        // getVideoDurationMs returns.
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

        ContentResolver contentResolver = context.getContentResolver();

        // Check if the video already exists
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Video.Media.DATA + " = ?",
                new String[]{videoPath},
                null);

        // The query passes a null projection, so every column, including _ID, is returned, and
        // getColumnIndex finds it; the Range lint warning is suppressed on the method.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Video already exists, get its ID
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            // Update the existing entry
            contentResolver.update(
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    values,
                    null,
                    null);
            cursor.close();
            // The update's row count is not checked; the URI of the existing row is returned
            // either way.
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            // Video does not exist, insert a new one
            if (cursor != null) cursor.close();
            // Only a newly inserted row triggers the scan broadcast; the update branch returns
            // without one.
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Notify the media scanner of the new video
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(mediaScanIntent);
            return uri;
        }
    }

    public static String createVideoFileName() {
        // Produces Video_ followed by local time as yyyyMMdd_HH_mm_ss. Locale.US keeps the digits
        // ASCII, and two names made within the same second are identical.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        return String.format(Locale.US, "Video_%s", timeStamp);
    }

    /**
     * Reads METADATA_KEY_DURATION, a millisecond string, and parses it. Any failure leaves the
     * result at 0, including a missing key whose null value makes parseLong throw, so 0 means
     * unknown as well as empty. release runs in finally, so the retriever is freed even when
     * parsing fails.
     */
    public static long getVideoDurationMs(File video) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(video.getAbsolutePath());
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * The method adds its own dot, so pass the extension without one: ("Video", "mp4") gives
     * Video_<timestamp>.mp4.
     */
    public static String createTimestampedFileName(String baseName, String extension) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        return String.format(Locale.US, "%s_%s.%s", baseName, timeStamp, extension);
    }

    /**
     * Copies raw resource id to <music folder>/<outputFileName>.mp3, deleting any existing file of
     * that name first. Before that it makes sure a .nomedia marker is in the folder, so media
     * scanners skip these files. Returns true only when the whole resource was written.
     */
    public static boolean writeRawMusicFile(final Context context, int id, String outputFileName) {
        String musicPath = StorageUtils.getMusicPath(context);
        File outputPath = new File(musicPath);
        if (!outputPath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputPath.mkdirs();
        }
        File nomedia = new File(outputPath, ".nomedia");
        if (!nomedia.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileName = outputFileName + Constants.MP3_EXTENSION;
        File output = new File(musicPath, fileName);
        if (output.exists()) {
            //noinspection ResultOfMethodCallIgnored
            output.delete();
        }
        try (InputStream in = context.getResources().openRawResource(id);
             FileOutputStream out = new FileOutputStream(output)) {
            byte[] buff = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, and the > 0 test stops there;
            // try-with-resources closes both streams.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            return true;
        } catch (FileNotFoundException e) {
            android.util.Log.e("writeRawMusicFile", "writeRawMusicFile: FileNotFoundException > " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            android.util.Log.e("writeRawMusicFile", "writeRawMusicFile: IOException > " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static void sendEmail(Activity act, String subject, String toContact) {
        // Puts the address and subject into a mailto: URI exactly as given, with an empty body.
        // ACTION_SENDTO with mailto offers only apps that handle email.
        String uri = String.format(Locale.US, "mailto:%s?subject=%s&body=%s", toContact, subject, "");
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        // A null activity skips the launch without any error; startActivity throws if no app
        // handles mailto.
        Optional.ofNullable(act).ifPresent(activity -> activity.startActivity(mailIntent));
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name. From API 26, getRunningServices
        // returns only the caller's own services, which still covers services of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startIntent(Intent intent, Activity activity) {
        // activity must be non-null, and some app must handle the intent, or startActivity throws.
        activity.startActivity(intent);
    }
}
