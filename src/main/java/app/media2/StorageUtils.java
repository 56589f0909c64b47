/*
 * Builds and creates the app's working directories and copies bundled assets, streams and files
 * into them. Each directory getter prefers the app's external DCIM files folder and falls back to
 * a matching subtree under the static cacheDir when that folder is unavailable. The getXFile and
 * getXDownloadDir wrappers then make sure the directory exists before returning a file path or a
 * separator-terminated folder path. Asset copiers read through AssetManager and write with
 * copyStream or inline buffers, logging or swallowing per-file failures instead of throwing. Every
 * fallback path reads cacheDir, which createDefaultFolders replaces with the internal files dir
 * when it is null.
 */
package app.media2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Objects;

import java.nio.charset.StandardCharsets;

import app.analytics.Analytics;

import config.AppConfig;

/**
 * Every member is static, and the class keeps no state other than its static fields.
 */
public class StorageUtils {

    public static final String STICKER_FOLDER = "sticker";
    public static final String IMAGES_FOLDER = "images";
    public static final String FRAMES_FOLDER = "frames";
    /**
     * 1024 * 1024 bytes; isLowStorage divides the free byte count by this to get whole megabytes.
     */
    public static final long MEGABYTE = 1048576;
    public static final String ASSET_URL_PREFIX = "file:///android_asset/";
    public static final boolean DEBUG_MODE = false;
    /**
     * These wildcard types serve both as the switch labels in getMimeType and as the values it
     * returns when it recognises a file by its suffix.
     */
    public static final String AUDIO_MIME_TYPE = "audio/*";
    public static final String VIDEO_MIME_TYPE = "video/*";
    public static final String IMAGE_MIME_TYPE = "image/*";

    public static final int CACHE_VERSION = 2;

    /**
     * Set when the class first loads, from the application instance, so
     * MyApplication.getInstance() must already return a live instance by then;
     * createDefaultFolders may later replace a null value with the files dir.
     */
    public static File cacheDir = MyApplication.getInstance().getApplicationContext().getCacheDir();

    /**
     * copyDefaultAudio opens these asset paths, and the file names at their ends match the
     * destination names that getDefaultAudioPath builds.
     */
    public static final String BEACH_AUDIO_PATH = "audios/Beach_78355.mp3";
    public static final String HAPPY_CHRISTMAS_AUDIO_PATH = "audios/Happy_Christmas.aac";

    /**
     * Passed to getExternalFilesDir as the type folder and reused as a subfolder name in the
     * cacheDir fallback, so both roots end in a DCIM segment.
     */
    public static final String DCIM_DIR = Environment.DIRECTORY_DCIM;

    public static String TAG = StorageUtils.class.getSimpleName();

    public static String readAssetAsString(Context context, String name) {
        String json;
        try {
            InputStream is = context.getAssets().open(name);
            // The buffer is sized from available() and filled by one read() call, and the bytes
            // are then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any IOException, including an asset name that does not exist, gives null rather than
            // an exception.
            return null;
        }
        return json;
    }

    /**
     * Reads a file from the app's private files area line by line; an IOException, such as a
     * missing file, reaches the caller.
     */
    public static String readFileAsString(Context context, String name) throws IOException {
        InputStream is = context.openFileInput(name);
        String ret = "";
        if ( is != null ) {

        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Each line, including the last, is followed by CRLF, so a file holding "a\nb" comes
            // back as "a\r\nb\r\n".
            sb.append(line).append("\r\n");
        }
        is.close();
        ret = sb.toString();
    }
        return ret;
    }

    /**
     * Writes the bitmap at quality 100, which lossless formats such as PNG ignore; returns false
     * only when an exception is thrown.
     */
    public static boolean saveBitmap(final Bitmap bmp, String filePath, Bitmap.CompressFormat format) {
        boolean result;
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            bmp.compress(format, 100, fos);
            // Forces the written bytes onto the storage device before true is returned.
            fos.getFD().sync();
            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The directory getter creates its folder only on the cacheDir fallback branch, so this mkdirs
     * covers the external branch too; only the path is built, and no file is created.
     */
    public static String getExportCacheFile(String fileName, Context context) {
        String fullPath = getExportCacheDir(context);
        File f = new File(fullPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Follows the same create-then-join pattern as getExportCacheFile, using the IvCrop directory.
     */
    public static String getIvCropFile(String fileName, Context context) {
        String fullPath = getIvCropDir(context);
        File f = new File(fullPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Follows the same create-then-join pattern as getExportCacheFile, using the BgBlur directory.
     */
    public static String getBgBlurFile(String fileName, Context context) {
        String fullPath = getBgBlurDir(context);
        File f = new File(fullPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Follows the same create-then-join pattern as getExportCacheFile, using the PreviewScene
     * directory.
     */
    public static String getPreviewSceneFile(String fileName, Context context) {
        String fullPath = getPreviewSceneDir(context);
        File f = new File(fullPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Needs no Context because getMoviesDir is rooted at shared external storage; the folder is
     * created if absent.
     */
    public static String getMovieFile(String fileName) {
        File f = new File(getMoviesDir());
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator + fileName;
    }

    // Falls back to the extension when MimeTypeMap does not know the type
    public static String getMimeType(String url, String targetMimeType) {
        // A known extension with a type in MimeTypeMap returns at once; every other case drops to
        // the suffix check on targetMimeType.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String unknownType = "<unknow_mime_type>";
        String type;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // getMimeTypeFromExtension gives null for extensions it does not know, and type keeps
            // that null for the final return.
            if (type != null && !type.equals("null")) {
                return type;
            }
        } else {
            // The placeholder is only used when no extension could be taken from the url at all.
            type = unknownType;
        }
        // A null targetMimeType throws NullPointerException here, before the switch would
        // otherwise fail on it.
        Objects.requireNonNull(targetMimeType);
        switch (targetMimeType) {
            case AUDIO_MIME_TYPE:
                if (url.toLowerCase().endsWith(".mp3") || url.toLowerCase().endsWith(".flac")
                        || url.toLowerCase().endsWith(".wav") || url.toLowerCase().endsWith(".aac")
                        || url.toLowerCase().endsWith(".m4a")) {
                    return AUDIO_MIME_TYPE;
                }
                break;
            case VIDEO_MIME_TYPE:
                if (url.toLowerCase().endsWith(".mp4")) {
                    return VIDEO_MIME_TYPE;
                }
                break;
            case IMAGE_MIME_TYPE:
                if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")
                        || url.toLowerCase().endsWith(".jpeg")) {
                    return IMAGE_MIME_TYPE;
                }
                break;
            default:
                // A target other than the three wildcard constants gets the placeholder, whatever
                // the url's suffix.
                return unknownType;
        }
        // Reached only when the suffix did not match; this is the map's null result when an
        // extension was found, or the placeholder when none was.
        return type;
    }

    /**
     * Null or empty text writes nothing, leaves any existing file untouched and returns false.
     * MODE_PRIVATE replaces the file's contents.
     */
    public static boolean writeStringToFile(Context context, String result, String fileName) throws IOException {
        boolean res = false;
        if (!TextUtils.isEmpty(result)) {
            // The writer uses the platform default charset; an IOException from opening, writing
            // or closing reaches the caller.
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.write(result);
            out.flush();
            out.close();
            res = true;
        }

        return res;
    }

    public static String getBlankImagePath(Context context) {
        // Only builds the path under the files dir and does not check whether blank.png exists.
        return context.getFilesDir().getAbsolutePath() + File.separator + IMAGES_FOLDER + File.separator + "blank.png";
    }

    public  static String getDefaultMusicTitle(Context context) {
        String defaultAudio;
        // Uses the same mode test as getDefaultAudioPath and copyDefaultAudio, so the title, file
        // and copied asset agree.
        if (AppConfig.getMode() == AppConfig.Mode.XMAS.value) {
            defaultAudio = context.getResources().getString(R.string.HappyChristmas);
        } else {
            defaultAudio = context.getResources().getString(R.string.BeautifulDayPiano);
        }
        return defaultAudio;
    }

    public  static  String getDefaultAudioPath(Context context) {
        String audioFile = "";
        if (AppConfig.getMode() == AppConfig.Mode.XMAS.value) {
            // The file names match the tails of HAPPY_CHRISTMAS_AUDIO_PATH and BEACH_AUDIO_PATH,
            // so this is where copyDefaultAudio writes its copy.
            audioFile = context.getFilesDir().getAbsolutePath() + "/Happy_Christmas.aac";
        } else {
            audioFile = context.getFilesDir().getAbsolutePath() + "/Beach_78355.mp3";
        }
        return audioFile;
    }


    /**
     * Copies each entry of the assets "audios" folder into the root of the files dir under its own
     * name, skipping names already present.
     */
    public static void copyAudioAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] audioFiles = null;
        try {
            audioFiles = assetManager.list("audios");
        } catch (IOException e) {
        }
        for (String audioFile : audioFiles) {
            String inFileName = getInternalFilesDir(context) + File.separator + audioFile;
            File file = new File(inFileName);
            // An existing file counts as already copied and is not compared with the asset.
            if (!file.exists()) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    //create file.
                    in = assetManager.open("audios" + File.separator + audioFile);
                    out = new FileOutputStream(file.getAbsolutePath());
                    //copy file from assets into the files dir
                    byte[] buffer = new byte[5 * 1024];
                    // The loop copies 5 KB chunks until read() returns -1 at the end of the asset.
                    int read = in.read(buffer);
                    while (read != -1) {
                        out.write(buffer, 0, read);
                        read = in.read(buffer);
                    }
                } catch (Exception e) {
                    // The exception is caught and its message discarded; the loop moves on to the
                    // next asset.
                    String msg = e.getMessage();
                } finally {
                    // Both streams are closed in finally, even when opening the asset or the
                    // output failed and left them null.
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
    }

    /**
     * Closes a stream if it is non-null; a failing close is printed, not thrown, so one failing
     * close does not stop the next.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the mode's default audio file already exists, or otherwise the destination
     * path after the copy attempt.
     */
    public static  String copyDefaultAudio(Context context) {
        File file = new File(getDefaultAudioPath(context));
        if (file.exists()) {
            // already copied.
            return null;
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            //create file.
            if (AppConfig.getMode() == AppConfig.Mode.XMAS.value) {
                //Happy_Christmas
                in = assetManager.open(HAPPY_CHRISTMAS_AUDIO_PATH);
            } else {
                //Beach_78355
                in = assetManager.open(BEACH_AUDIO_PATH);
            }
            // The output file is opened only after the asset opened, so a missing asset leaves no
            // empty file behind.
            out = new FileOutputStream(file.getAbsolutePath());

            //copy file from assets into the files dir
            byte[] buffer = new byte[5 * 1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        // Because copy failures are swallowed above, this path is returned whether or not the copy
        // succeeded.
        return file.getAbsolutePath();
    }

    /*
    copy assets/fold -> files/fold
     */
    public static String copyAssetsFolderToFiles(Context context, String folder) {
        // Copies every file in assets/folder into files/folder, overwriting existing copies, and
        // returns the path of the last file it tried.
        String destFolderPath = context.getFilesDir().getAbsolutePath() + File.separator + folder;

        File destFolder = new File(destFolderPath);
        // mkdirs is called even when the folder already exists; it then simply returns false.
        destFolder.mkdirs();

        AssetManager am = context.getAssets();
        String filePath = null;
        String[] files = null;
        try {
            // When listing fails, files stays null, the loop is skipped and the method returns
            // null; an empty folder also returns null.
            files = am.list(folder);
        } catch (IOException e){
        }

        if (files != null) {
            for (String file : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = am.open(folder + "/" + file);
                    out = null;

                    File outFile = new File(destFolder.getAbsolutePath(), file);
                    // filePath is set before the output opens, so the returned path is the last
                    // name tried even if writing it failed.
                    filePath = outFile.getAbsolutePath();
                    // FileOutputStream truncates an existing file, so an old copy is replaced, not
                    // appended to.
                    out = new FileOutputStream(outFile);

                    copyStream(in, out);
                    String outputFilePath = outFile.getAbsolutePath();
                } catch(IOException e) {
                    // A failure is logged for this file only, and the loop carries on with the
                    // rest.
                    Log.e("tag", "Failed to copy asset file: " + file, e);
                } finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            // Flushes, then closes; an error from either is printed, not thrown.
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // null only when no file was listed; otherwise the path of the last entry handled.
        return filePath;
    }

    /*
    assets/FOLDER -> {path}/dcim/FOLDER
     */
    public static String copyAssetsFolderToExternal(Context context, String folder) {
        // getDcimPath gives the external DCIM files folder, or cacheDir/DCIM when that is
        // unavailable; the same copy loop then runs as in copyAssetsFolderToFiles.
        String path = getDcimPath(context) + File.separator + folder;
        File destFolder = new File(path);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        AssetManager am = context.getAssets();
        String filePath = null;
        String[] files = null;
        try {
            files = am.list(folder);
        } catch (IOException e){
        }

        if (files != null) {
            for (String file : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = am.open(folder + "/" + file);
                    out = null;

                    File outFile = new File(destFolder.getAbsolutePath(), file);
                    // As in copyAssetsFolderToFiles, the path is recorded before the output opens,
                    // so the last name tried is returned.
                    filePath = outFile.getAbsolutePath();
                    out = new FileOutputStream(outFile);

                    copyStream(in, out);
                } catch(IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + file, e);
                } finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return filePath;
    }

    public static String copyVideoFile(Context context, String inPath, String fileName) {
        // getExportCacheFile creates the ExportCache directory as a side effect and returns the
        // path joined with fileName.
        String fullPath = getExportCacheFile(fileName, context);

        File file = new File(fullPath);
        // null tells the caller nothing was copied because the cache file already exists.
        if (file.exists()) {
            // already saved.
            return null;
        }
        // copyFileSafely prints and swallows any exception, so the caller gets the cache path
        // whatever the copy outcome.
        copyFileSafely(inPath, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Copies src to dst in one channel transfer, creating dst's parent folders first; a missing
     * parent directory of dst or an I/O error is thrown to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            // Creates an empty dst when it is absent; opening the FileOutputStream below would
            // also create or truncate it.
            dst.createNewFile();
        }

        FileInputStream in;
        FileOutputStream out;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            in = new FileInputStream(src);
            inChannel = in.getChannel();
            out = new FileOutputStream(dst);
            outChannel = out.getChannel();
            // Asks the channel to write the whole source size, as measured now, at position 0 of
            // dst.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Closing a stream's channel also closes the stream, so the FileInputStream and
            // FileOutputStream need no separate close.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream and flushes; neither stream is closed, so the
     * caller keeps ownership of both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
    }

    /**
     * Wraps copyFile so that any exception, including a null parent for a bare file name, is
     * printed instead of thrown.
     */
    public static void copyFileSafely(String in, String out) {
        try {
            StorageUtils.copyFile(new File(in), new File(out));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the DCIM and Downloads folders exist under the app's external files root and logs
     * an analytics event only when one is newly created.
     */
    public static void createDefaultFolders(Context context) {
        try {
            File dcim = new File(context.getExternalFilesDir(null), DCIM_DIR);
            if (!dcim.exists()) {
                dcim.mkdirs();
                Analytics.logEvent("folder_" + DCIM_DIR);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Each folder has its own try, so a failure on DCIM does not stop the Downloads step.
        try {
            File downloads = new File(context.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS);
            if (!downloads.exists()) {
                downloads.mkdirs();
                Analytics.logEvent("folder_" + Environment.DIRECTORY_DOWNLOADS);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Gives the fallback path getters a non-null root when the cache dir could not be resolved
        // when the class loaded.
        if (StorageUtils.cacheDir == null) {
            StorageUtils.cacheDir = MyApplication.getInstance().getApplicationContext().getFilesDir();
            Analytics.logEvent("folder_files_dir_fix");
        }
    }

    /**
     * Divides by 1024 with truncation at most twice, then groups digits by thousands, e.g. 500,000
     * bytes gives 488KB, 2,000,000,000 gives 1,953,125 then 1,907, so "1,907MB"; under 1024 has no
     * unit.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        if (size >= 1024) {
            size = size / 1024;
            if (size >= 1024) {
                size = size / 1024;
                hrSize = "MB";
            } else {
                hrSize = "KB";
            }
        }

        // ,が入る風にする
        StringBuilder sb = new StringBuilder(Long.toString(size));
        // Inserts from the right every three digits: "1907" has length 4, so idx starts at 1
        // giving "1,907", then idx is -2 and the loop stops.
        int idx = sb.length() - 3;
        while (idx > 0) {
            sb.insert(idx, ',');
            idx -= 3;
        }

        if (hrSize != null) {
            sb.append(hrSize);
        }

        return sb.toString();
    }

    /**
     * Returns the frame download directory's key subfolder, creating both if needed, with a
     * trailing separator.
     */
    public static String getSubfolderPath(Context context, String key) {
        String pathName = getFrameDownloadDir(context);
        File downloadDir = new File(pathName, key);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator;
    }

    /**
     * getFrameDownloadPath only creates the folder on its fallback branch, so mkdirs here covers
     * the external branch; the result ends with a separator.
     */
    public static String getFrameDownloadDir(Context context) {
        StringBuilder sb = new StringBuilder(getFrameDownloadPath(context));
        File downloadDir = new File(sb.toString());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator;
    }

    /**
     * Indexes 1 to 5 map to specific layouts; 0, negatives and anything above 5 get
     * default_grid_22.
     */
    public static int getDefaultGridDrawable(int index) {
        int resId;
        switch (index) {
            case 1: {
                resId = R.drawable.default_grid_11;
            }
            break;
            case 2: {
                resId = R.drawable.default_grid_12;
            }
            break;
            case 3: {
                resId = R.drawable.default_grid_21;
            }
            break;
            case 4: {
                resId = R.drawable.default_grid_13;
            }
            break;
            case 5: {
                resId = R.drawable.default_grid_31;
            }
            break;
            default: {
                resId = R.drawable.default_grid_22;
            }
        }
        return resId;
    }

    public static String getInternalFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Only builds the path with a trailing separator; the subdirectory is not created.
     */
    public static String getFilesSubdirPath(Context context, String subdir) {
        String pathName = context.getFilesDir().getAbsolutePath() + File.separator + subdir + File.separator;
        return pathName;
    }

    /**
     * Same pattern as getFrameDownloadDir for the background download folder.
     */
    public static String getBackgroundDownloadDir(Context context) {
        StringBuilder sb = new StringBuilder(getBackgroundDownloadPath(context));
        File downloadDir = new File(sb.toString());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator;
    }

    /**
     * Same pattern as getFrameDownloadDir for the music download folder.
     */
    public static String getMusicDownloadDir(Context context) {
        StringBuilder sb = new StringBuilder(getMusicDownloadPath(context));
        File downloadDir = new File(sb.toString());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator;
    }

    /**
     * Same pattern as getFrameDownloadDir for the theme download folder.
     */
    public static String getThemeDownloadDir(Context context) {
        StringBuilder sb = new StringBuilder(getThemeDownloadPath(context));
        File downloadDir = new File(sb.toString());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator;
    }

    /**
     * True below 2 whole megabytes free; e.g. 1,572,864 bytes floors to 1, giving true, and the -1
     * for unmounted storage floors to -1, also giving true.
     */
    public static boolean isLowStorage() {
        long avail = getAvailableStorageBytes();
        long l = Math.floorDiv(avail, MEGABYTE);
        return (int) l < 2;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            return true;
        }
        return false;
    }


    /**
     * Measures free space on the shared external storage root, not on the app's own folders, and
     * returns -1 when that storage is not mounted.
     */
    public static long getAvailableStorageBytes() {
        if (!isExternalStorageMounted())
            return -1;

        File path = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, both as long values.
        return availableBlocks * blockSize;
    }

    // ***************************************** PATH *******************************
    public static String getBgBlurDir(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "BgBlur";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "BgBlur";

            // Only the fallback branch creates the folder here; callers such as getBgBlurFile
            // create it for the external branch.
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getExportCacheDir(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "ExportCache";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "ExportCache";

            new File(path).mkdirs();
        }
        return path;
    }

    public static String getIvCropDir(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "IvCrop";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "IvCrop";

            new File(path).mkdirs();
        }
        return path;
    }

    public static String getPreviewSceneDir(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "PreviewScene";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "PreviewScene";

            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Gives the DCIM root the other getters build on, creating it only on the cacheDir fallback.
     */
    public static String getDcimPath(Context context) {
        File f = context.getExternalFilesDir(DCIM_DIR);
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            String path = cacheDir.getAbsolutePath() + File.separator + DCIM_DIR;
            new File(path).mkdirs();
            return path;
        }
    }

    public static String getBackgroundDownloadPath(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Background_download";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Background_download";

            new File(path).mkdirs();
        }
        return path;
    }

    public static String getFrameDownloadPath(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Frame_download";

        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Frame_download";
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getMusicDownloadPath(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Music_download";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Music_download";
            new File(path).mkdirs();
        }

        return path;
    }

    public static String getThemeDownloadPath(Context context) {
        String path;
        if (context.getExternalFilesDir(DCIM_DIR) != null) {
            path = context.getExternalFilesDir(DCIM_DIR).getAbsolutePath()
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Theme_download";
        } else {
            path = cacheDir.getAbsolutePath()
                    + File.separator
                    + DCIM_DIR
                    + File.separator
                    + "VIDEO_MAKER"
                    + File.separator
                    + "Theme_download";

            new File(path).mkdirs();
        }
        return path;
    }


    /**
     * Builds Movies/VIDEO_MAKER under shared external storage without creating it; getMovieFile
     * does the mkdirs.
     */
    public static String getMoviesDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES
                + File.separator + "VIDEO_MAKER";
    }

    public static String getFileExtension(String fullName) {
        String fileName = fullName;
        int dotIndex = fileName.lastIndexOf('.');
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        // A dot counts only when it follows the last slash or backslash: "a/b.tar.gz" gives "gz",
        // "photos.v2/clip" gives null, and a name with no dot gives null.
        return (dotIndex > index) ? fileName.substring(dotIndex + 1) : null;
    }

}
