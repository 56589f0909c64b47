/*
 * Android helpers for sharing or opening media through intents, turning files into shareable URIs,
 * checking storage permissions and network state, and reporting free and total storage as
 * formatted strings or whole megabytes. Every size string goes through formatSize. Every
 * File-based share or open converts the file with getFileUri first.
 */
package app.media2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bstech.slideshow.videomaker.R;

import app.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaShareUtil {
    public static void shareImage(String packageName, Context context, Uri uri) {
        // setPackage limits the send to one target app. FLAG_ACTIVITY_NEW_TASK on both the intent
        // and the chooser lets this start from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_picture_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareVideo(String packageName, Context context, File uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setType("video/*");
        // The File is converted with getFileUri, so on Android N and later a content URI is shared
        // instead of a file path.
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(uri,context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_picture_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean hasStoragePermissions(AppCompatActivity activity) {
        boolean isPermit = true;
        PermissionHelper mPermissionHelper = new PermissionHelper(activity);
        // Above Android Q only read access is required; on Q and below, write access must also be
        // granted.
        String[] PERMISSIONS =
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                } : new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        for (String PERMISSION : PERMISSIONS) {
            // Stops at the first missing permission, so the result is true only when every listed
            // permission is held.
            if (!mPermissionHelper.hasPermission(PERMISSION)) {
                isPermit = false;
                break;
            } else {
                isPermit = true;
            }
        }
        return isPermit;
    }

    /**
     * Truncating integer division. 5,368,709,120 bytes becomes 5,242,880 KB, then 5,120 MB, giving
     * "5,120MB". Values below 1024 keep no suffix, so 900 gives "900". The largest unit is MB.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas are inserted from the right in steps of three. Each insertion shifts only the
        // characters after it, so the offsets still to the left stay valid.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Returns the formatted free space of the external storage.
     *
     * @return formatted free space, or "ERROR" when the external storage is not mounted
     */
    public static String getExternalAvailableSpace() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();

            // Below JELLY_BEAN_MR2 only the int getters exist. Both branches compute free bytes as
            // available blocks times block size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return formatSize(availableBlocks * blockSize);
            } else {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                return formatSize(availableBlocks * blockSize);
            }
        } else {
            return "ERROR";
        }
    }

    public static String getInternalAvailableSpace() {
        // The data partition is not checked for a mount state, unlike the external variants.
        File path = Environment.getDataDirectory();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return formatSize(availableBlocks * blockSize);
        } else {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        }
    }

    public static long getInternalAvailableMb() {
        File root = Environment.getDataDirectory();
        StatFs fsRoot = new StatFs(root.getPath());
        long availableSpace;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Casting one factor to long before multiplying keeps the product from overflowing
            // int.
            availableSpace = (long) fsRoot.getAvailableBlocks() * fsRoot.getBlockSize();
        } else {
            availableSpace = fsRoot.getAvailableBlocksLong() * fsRoot.getBlockSizeLong();
        }
        // Converts bytes to whole megabytes, truncating: 3,221,225,472 bytes gives 3072.
        return availableSpace / (1024 * 1024);
    }


    public static long getExternalAvailableMb() {
        File root = Environment.getExternalStorageDirectory();
        StatFs fsRoot = new StatFs(root.getPath());
        long availableSpace;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = (long) fsRoot.getAvailableBlocks() * fsRoot.getBlockSize();
        } else {
            // Multiplying with one factor already cast to long keeps the product in long
            // arithmetic.
            availableSpace = fsRoot.getAvailableBlocks() * (long) fsRoot.getBlockSize();
        }
        return availableSpace / (1024 * 1024);
    }

    public static String getExternalTotalSpace() {
        // Total size is block count times block size; returns "ERROR" when external storage is not
        // mounted.
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                return formatSize(totalBlocks * blockSize);
            } else {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSizeLong();
                long totalblocks = stat.getBlockCountLong();
                return formatSize(totalblocks * blockSize);
            }
        } else {
            return "ERROR";
        }
    }

    /**
     * Total capacity of the data partition, formatted through formatSize.
     */
    public static String getInternalTotalSpace() {
        File path = Environment.getDataDirectory();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return formatSize(totalBlocks * blockSize);
        } else {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        }
    }

    /**
     * Determines whether external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static Uri getFileUri(File out, Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.bstech.slideshow.videomaker.provider", out) : Uri.fromFile(out);
    }

    public static boolean isConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, for example in airplane mode, the result is false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean isConnected(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same check as the Activity overload, for any Context.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && cm.getActiveNetworkInfo().isConnected();
    }


    public static final int BUFFER_SIZE = 512;

    public static void shareMedia(Context context, Uri uri, boolean check) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (check)
            intent.setType("video/*");
        else intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.share))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareFile(Context context,File file,boolean b) {
        // Like shareMedia, but takes a File and converts it with getFileUri first.
        Uri uri = getFileUri(file,context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (b)
            intent.setType("video/*");
        else intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.share))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareFiles(List<File> filePaths,Context context) {
        ArrayList files = new ArrayList();
        // One URI per file, in the order given, all sent in a single ACTION_SEND_MULTIPLE with a
        // wildcard type.
        for (File file : filePaths)
            files.add(getFileUri(file ,context));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Unlike the single-item helpers, no FLAG_ACTIVITY_NEW_TASK is added to this chooser.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static void openFile(Context context,File filePath,boolean b) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the viewing app open the content URI returned by getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (b)
            intent.setDataAndType(getFileUri(filePath,context), "video/*");
        else intent.setDataAndType(getFileUri(filePath,context), "image/*");
        context.startActivity(intent);
    }

}
