/*
 * Keeps a process-wide, static cache of device images and videos read from MediaStore. loadImages
 * and loadVideos query the content resolver and keep rows whose file exists and whose MIME type
 * fits. Both append the kept rows to the shared bucketMap (folder name to items) and allItems
 * (first item seen per folder). getImages guards image loading with the loading flag and reuses
 * imageList when it already holds items. clearCache sets every list field to null; the loaders
 * recreate bucketMap and allItems lazily, and setImages recreates imageList.
 */
package app.media2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dallavan.vmaker21.model.GalleryModel;

import androidx.core.content.ContextCompat;

import lombok.SneakyThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryLoader {

    public static final String PREFIX = "v";
    public enum MediaType {TYPE_GALLERY, TYPE_EDIT}

    public static List<GalleryModel> imageList;
    public static List<GalleryModel> tempList;
    public static Map<String, List<GalleryModel>> bucketMap;
    public static List<GalleryModel> allItems;
    public static AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Holds one key set per MediaType, both created in the static block.
     */
    public static Map<MediaType, Set<String>> typeKeys = new HashMap<>();
    public static Set<String> galleryKeys;


    static {
        typeKeys.put(MediaType.TYPE_GALLERY, new HashSet<>());
        typeKeys.put(MediaType.TYPE_EDIT, new HashSet<>());
        // galleryKeys refers to the same set object as the TYPE_GALLERY entry, so a change made
        // through either reference is seen through the other.
        galleryKeys = typeKeys.get(MediaType.TYPE_GALLERY);
        // Runs once when the class loads, so the list fields start non-null until clearCache
        // empties them.
        initLists();
    }

    /**
     * Builds a new list of image items, adds them to the shared folder maps and copies them into
     * imageList. It does not clear bucketMap or allItems itself; getImages does that before
     * calling it.
     */
    public static ArrayList<GalleryModel> loadImages(Activity activity) {
        ArrayList<GalleryModel> imageList = new ArrayList<>();
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

        Cursor cursor = null;
        // A non-zero sort preference lists the oldest modified images first; zero or an unset
        // preference lists the newest first.
        if (PrefsHelper.getInt2(activity, "com.dallavan.KEY_SORT_BY") != 0) {
            cursor = activity.getContentResolver().query(externalUri, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " ASC");
        } else {
            cursor = activity.getContentResolver().query(externalUri, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        // With no cursor, an empty list is returned and imageList and the shared maps are left
        // untouched.
        if (cursor == null) return imageList;
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        int columnIndexBucketName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int columnIndexDateModifier = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED); //Date

        int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);

        while (cursor.moveToNext()) {
            GalleryModel gallery = new GalleryModel(activity);

            String pathI = cursor.getString(columnIndexData);
            long dateValue = cursor.getLong(columnIndexDateModifier);
            if (cursor.getString(columnIndexBucketName) != null) {
                gallery.folderName = cursor.getString(columnIndexBucketName);
            } else {
                gallery.folderName = "Unknown";
            }

            gallery.path = pathI;
            gallery.id = cursor.getLong(columnIndexId);
            File file = new File(pathI);

            // skip TIFF and GIF files and files whose MIME type is not an image type
            String mimeType = StorageUtils.getMimeType(pathI, "image/*");
            // Rows that fail any check are left out of the returned list, bucketMap and allItems
            // alike. The extension test is case-sensitive.
            if (file.exists() && !pathI.endsWith(".tif") && !pathI.endsWith(".gif") &&
                    mimeType != null && mimeType.contains("image")) {
                gallery.video = false;
                gallery.date = dateValue;
                if (bucketMap == null) {
                    bucketMap = new HashMap<>();
                }
                if (allItems == null) {
                    allItems = new ArrayList<>();
                }
                // The first item of a folder creates that folder's list and is also added to
                // allItems, so allItems holds one representative per folder.
                List<GalleryModel> items = bucketMap.get(gallery.folderName);
                if (items == null) {
                    items = new ArrayList<>();
                    items.add(gallery);
                    bucketMap.put(gallery.folderName, items);
                    allItems.add(gallery);
                } else {
                    items.add(gallery);
                }
                imageList.add(gallery);
            }
        }
        cursor.close();
        // setImages copies the items into the shared imageList, while the caller gets this
        // separate list.
        setImages(imageList);
        return imageList;
    }


    // Only the first call loads images; later calls return the cached list.
    public static List<GalleryModel> getImages(Activity activity) {
        // While another call is loading, this returns the current imageList without waiting. That
        // list still holds the previous contents, or is null after clearCache.
        if (!loading.compareAndSet(false, true)) {
            return imageList;

        }
        // A non-empty cache is returned as is, and the flag is reset so later calls can proceed.
        if (imageList != null && imageList.size() > 0) {
            loading.set(false);
            return imageList;
        }

        // Clearing here keeps a reload from adding every item to the folder maps a second time.
        if (bucketMap != null) {
            bucketMap.clear();
        }

        if (allItems != null) {
            allItems.clear();
        }

        List<GalleryModel> items = loadImages(activity);
        int count = items.size();
        loading.set(false);
        return items;
    }

    /**
     * Always sorts newest first, whatever the sort preference. The results go into the shared
     * folder maps but not into imageList.
     */
    public static ArrayList<GalleryModel> loadVideos(Activity activity) {
        ArrayList<GalleryModel> albumListVideo = new ArrayList<>();
        Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> listFilter = new ArrayList<>();
        listFilter.add("_data");
        listFilter.add("_id");
        listFilter.add("bucket_display_name");
        listFilter.add("duration");
        listFilter.add(MediaStore.Video.Media.DATE_MODIFIED);
        String[] projection = (String[]) listFilter.toArray(new String[0]);
        Cursor cursor = activity.getContentResolver().query(externalUri, projection, null, null, "date_modified DESC");
        if (cursor == null) {
            return albumListVideo;
        }
        int columnIndexData = cursor.getColumnIndexOrThrow("_data");
        int columnIndexBucketName = cursor.getColumnIndexOrThrow("bucket_display_name");
        int columnIndexDateModifier = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
        int columnIndexDuration = cursor.getColumnIndexOrThrow("duration");
        int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

        while (cursor.moveToNext()) {
            GalleryModel gallerym = new GalleryModel(activity);
            String videoPath = cursor.getString(columnIndexData);
            long dateValue = cursor.getLong(columnIndexDateModifier);
            long idVideo = cursor.getLong(columnIndexId);

            if (cursor.getString(columnIndexBucketName) != null) {
                gallerym.folderName = cursor.getString(columnIndexBucketName);
            } else {
                gallerym.folderName = "Unknown";
            }
            gallerym.path = videoPath;
            File file = new File(videoPath);
            boolean isVideo = false;
            // A row whose path has an image MIME type is kept as a non-video item. Any other row
            // must have a video MIME type, or it is skipped. Example: clip.mp4 fails the image
            // check, passes the video check and is kept with video true and its duration.
            if (!file.exists() || StorageUtils.getMimeType(videoPath, "image/*") == null ||
                    !StorageUtils.getMimeType(videoPath, "image/*").contains("image")) {
                if (!file.exists() || StorageUtils.getMimeType(videoPath, "video/*") == null ||
                        !StorageUtils.getMimeType(videoPath, "video/*").contains("video")) {
                    continue;
                }
                isVideo = true;
            }
            if (isVideo) {
                gallerym.duration = cursor.getLong(columnIndexDuration);
            }
            gallerym.video = isVideo;
            gallerym.date = dateValue;
            gallerym.id = idVideo;

            if (bucketMap == null) {
                bucketMap = new HashMap<>();
            }
            if (allItems == null) {
                allItems = new ArrayList<>();
            }
            List<GalleryModel> items = bucketMap.get(gallerym.folderName);
            if (items == null) {
                items = new ArrayList<>();
                items.add(gallerym);
                bucketMap.put(gallerym.folderName, items);
                allItems.add(gallerym);
            } else {
                items.add(gallerym);
            }

            albumListVideo.add(gallerym);

        }
        cursor.close();
        return albumListVideo;
    }

    /**
     * Returns a new map keyed by each allItems entry's getFolderName(). Its values are the same
     * list objects held in bucketMap, not copies. The map is empty when allItems is null or empty.
     */
    public static Map<String, List<GalleryModel>> groupByBucket() {
        Map<String, List<GalleryModel>> _newBucket = new HashMap<>();
        if (allItems == null || allItems.size() == 0) {
            return _newBucket;
        }
        for (GalleryModel item : allItems) {
            List<GalleryModel> items = bucketMap.get(item.getFolderName());
            _newBucket.put(item.getFolderName(), items);
        }
        return _newBucket;
    }

    @SneakyThrows
    public static String getVideoResolution(Context context, String videoPath) {
        String resolution = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            resolution = width + "x" + height;
        } catch (Exception e) {
        }
        retriever.release();
        return resolution;
    }

    /**
     * Only null fields are replaced, so existing cached contents are kept.
     */
    public static void initLists() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (bucketMap == null) {
            bucketMap = new HashMap<>();
        }
        if (allItems == null) {
            allItems = new ArrayList<>();
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // From Android 11 on, only all-files access counts; below that, the READ_EXTERNAL_STORAGE
        // grant is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            return false;
        }
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the contents in place, so other holders of the imageList reference see the new
     * items. A null argument leaves the current contents unchanged.
     */
    public static void setImages(List<GalleryModel> images) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        if (images != null) {
            imageList.clear();
            imageList.addAll(images);
        }
    }

    public static void clearCache() {
        // Skipped while a load runs, so the loader's lists are not emptied or set to null mid-use.
        // Afterwards getImages finds no cached images and reloads; tempList stays null until
        // initLists runs.
        if (loading.get() == true) {
            return;
        }
        if (tempList != null) {
            tempList.clear();
            tempList = null;
        }
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        if (bucketMap != null) {
            bucketMap.clear();
            bucketMap = null;
        }
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }
    }
}
