/*
 * Builds relative asset paths by putting the art or font folder in front of a name. Each method
 * returns an empty string when its last argument is null or empty. Otherwise it joins the parts
 * with slashes.
 */
package com.bs.tech.hsticker2.text;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class TextFormat {
    private static final String URL_FONT = "text/font";
    private static final String URL_ART = "text/art";

    /**
     * Example: a category_folder of "neon" and a local_path of "a.png" give "text/art/neon/a.png".
     * The other four art methods build the same shape from their last argument.
     */
    public static String formatArtPath(Context context, String category_folder, String local_path) {
        if (TextUtils.isEmpty(local_path)) {
            return "";
        }
        // category_folder is not checked, so a null folder is formatted as the text null in the
        // middle of the path.
        return String.format(Locale.US, "%s/%s/%s", URL_ART, category_folder, local_path);
    }

    public static String formatArtUrl(Context context, String category_folder, String url_path) {
        if (TextUtils.isEmpty(url_path)) {
            return "";
        }
        return String.format(Locale.US, "%s/%s/%s", URL_ART, category_folder, url_path);
    }

    public static String formatArtFilePath(Context context, String category_folder, String file_path) {
        if (TextUtils.isEmpty(file_path)) {
            return "";
        }
        return String.format(Locale.US, "%s/%s/%s", URL_ART, category_folder, file_path);
    }

    public static String formatArtThumbPath(Context context, String category_folder, String thumb_path) {
        if (TextUtils.isEmpty(thumb_path)) {
            return "";
        }
        return String.format(Locale.US, "%s/%s/%s", URL_ART, category_folder, thumb_path);
    }

    public static String formatArtDownloadPath(Context context, String category_folder, String download_path) {
        if (TextUtils.isEmpty(download_path)) {
            return "";
        }
        return String.format(Locale.US, "%s/%s/%s", URL_ART, category_folder, download_path);
    }

    public static String formatFontPath(Context context, String font_path) {
        if (TextUtils.isEmpty(font_path)) {
            return "";
        }
        // Example: "bold.ttf" gives "text/font/bold.ttf".
        return String.format(Locale.US, "%s/%s", URL_FONT, font_path);
    }
}
