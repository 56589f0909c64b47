package app.media2;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * Maps a row id and a type code to that row's MediaStore content URI.
 */
public class MediaUriUtils {
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    /**
     * Code 2 selects audio and 3 selects video; any other value, including 1, falls to images. On
     * Q and later the collection comes from getContentUri("external"), otherwise from the
     * EXTERNAL_CONTENT_URI constant. For example, id 42 with type 3 gives the video collection URI
     * ending in /42.
     */
    public static Uri getMediaUri(long id, int typeMedia) {
        Uri baseUri;
        if (typeMedia == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                baseUri = MediaStore.Audio.Media.getContentUri("external");
            } else {
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
        } else if (typeMedia == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                baseUri = MediaStore.Video.Media.getContentUri("external");
            } else {
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            baseUri = MediaStore.Images.Media.getContentUri("external");
        } else {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(baseUri, id);
    }
}
