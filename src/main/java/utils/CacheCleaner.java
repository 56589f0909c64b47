package utils;

import android.content.Context;

import java.io.File;

import app.media2.StorageUtils;

/**
 * Empties the scratch folders of an editing session: the export cache (temporary exports and
 * picked background images) and the cropped images.
 */
public class CacheCleaner {
    public static void clear(Context context) {
        deleteFiles(new File(StorageUtils.getExportCacheDir(context)));
        deleteFiles(new File(StorageUtils.getIvCropDir(context)));
    }

    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
