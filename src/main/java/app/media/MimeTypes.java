/*
 * Finds a MIME type for a file path, first from its extension through Android's MimeTypeMap and
 * then, failing that, by matching the path's ending against a few known extensions for the
 * requested wildcard type.
 */
package app.media;

import android.webkit.MimeTypeMap;

import java.util.Objects;

public class MimeTypes {
    public static final String AUDIO = "audio/*";
    public static final String VIDEO = "video/*";
    public static final String IMAGE = "image/*";

    public static String getMimeType(String path, String type) {
        // This placeholder is returned when neither lookup finds a type.
        String result = "<unknow_mime_type>";
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType;

        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // Treats both a missing mapping and the literal text "null" as no match.
            if (mimeType != null
                    && !mimeType.equals("null")) {
                return mimeType;
            }
        } else {
            mimeType = "<unknow_mime_type>";
        }

        // Fall back to guessing from the file ending for the requested type
        Objects.requireNonNull(type);
        switch (type) {
            case IMAGE:
                if (path.toLowerCase().endsWith(".jpg")
                        || path.toLowerCase().endsWith(".png")
                        || path.toLowerCase().endsWith(".jpeg")) {
                    return IMAGE;
                }
                break;
            case VIDEO:
                if (path.toLowerCase().endsWith(".mp4")) {
                    return VIDEO;
                }
                break;
            case AUDIO:
                if (path.toLowerCase().endsWith(".mp3")
                        || path.toLowerCase().endsWith(".flac")
                        || path.toLowerCase().endsWith(".wav")
                        || path.toLowerCase().endsWith(".aac")
                        || path.toLowerCase().endsWith(".m4a")) {
                    return AUDIO;
                }
                break;
            default:
                return result;
        }

        return result;
    }
}
