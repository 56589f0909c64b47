/*
 * Holds the static catalogue of slideshow themes and preview menu entries, plus helpers that clear
 * temporary downloads. loadThemes builds a fixed list of ThemeModel entries. needsDownload decides
 * whether one entry's file still has to be fetched, using whether the file exists, the purchase
 * flag in MyApplication and the entry's reward-ads flag. PREVIEW_MENU_IDS sets the menu order that
 * indexOfPreviewMenu and getPreviewMenuIds both read. The cleanup helpers delete files whose names
 * contain "temp_".
 */
package app.media2;

import android.content.Context;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.imageedit.StringUtils;

public class ThemeManager {

    public static final String BACKGROUND_BASE_URL = "https://files.example/slideshow/background/";
    public static final String EFFECTS_BASE_URL = "https://files.example/slideshow/effects/";
    public static final String LIGHT_FOLDER = "light/";
    public static final String MOV_BASE_URL = "https://files.example/slideshow/mov/";
    public static final String THUMB_BASE_URL = "https://files.example/slideshow/thumb/";
    public static final String VID_TEMPLATES_BASE_URL = "https://files.example/slideshow/vid_templates/";
    public static final String ANIMATION_BASE_URL = "https://files.example/slideshow/animation/";
    public static final String TRANS_BASE_URL = "https://files.example/slideshow/trans/";

    public static final String EMPTY_FOLDER = "";
    /**
     * The array position of each string resource is its menu index. The field is public and
     * non-final, so reassigning it changes what both helpers return.
     */
    public static Integer[] PREVIEW_MENU_IDS;

    static {
        PREVIEW_MENU_IDS = new Integer[]{
                R.string.ScenePreviewMenu,
                R.string.FramePreviewMenu,
                R.string.MusicPreviewMenu,
                R.string.StickerPreviewMenu,
                R.string.EffectPreviewMenu,
                R.string.ThemePreviewMenu,
                R.string.BgPreviewMenu,
        };
    }

    /**
     * Scans only the top level of the theme download folder and ignores the result of each delete.
     */
    public static void deleteTempFiles(Context context) {
        File dir = new File(StorageUtils.getThemeDownloadPath(context));
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    String fileName = children[i];
                    if (fileName.contains("temp_")) {
                        new File(dir, fileName).delete();
                    }
                }
            }
        }
    }

    // Recursively deletes files whose name contains "temp_"
    public static void deleteTempFilesIn(Context context, String path) {
        // Directories are descended into but never deleted themselves, even when their names
        // contain "temp_". An unreadable directory, where list returns null, is skipped.
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteTempFilesIn(context, new File(dir, children[i]).getPath());
                }
                return;
            }
            return;
        }
        String fileName = dir.getName();
        if (fileName.contains("temp_")) {
            dir.delete();
        }
    }

    /**
     * Returns 34 entries: a "0" placeholder, 13 named .mov themes in the empty folder, then 20
     * light themes. The final constructor flag is false for the first four entries and true for
     * the rest.
     */
    public static List<ThemeModel> loadThemes(Context context) {
        ArrayList<ThemeModel> themes = new ArrayList();
        themes.add(new ThemeModel(context, "0", 0, EMPTY_FOLDER, false));

        themes.add(new ThemeModel(context, "0. Christmas Eve.mov", 0, EMPTY_FOLDER, false));
        themes.add(new ThemeModel(context, "0. Christmas Snow.mov", 0, EMPTY_FOLDER, false));
        themes.add(new ThemeModel(context, "0. Merry Christmas.mov", 0, EMPTY_FOLDER, false));

        themes.add(new ThemeModel(context, "1. Birthday Balloons.mov", 0, EMPTY_FOLDER, true));
        themes.add(new ThemeModel(context, "1. Funny Birthday.mov", 0, EMPTY_FOLDER, true));

        themes.add(new ThemeModel(context, "2. Unique Shape.mov", 0, EMPTY_FOLDER, true));

        themes.add(new ThemeModel(context, "3. Brilliant Flowers.mov", 0, EMPTY_FOLDER, true));
        themes.add(new ThemeModel(context, "3. Maple Leaves.mov", 0, EMPTY_FOLDER, true));

        themes.add(new ThemeModel(context, "4. Happy New Year.mov", 0, EMPTY_FOLDER, true));
        themes.add(new ThemeModel(context, "4. Holiday Gift.mov", 0, EMPTY_FOLDER, true));

        themes.add(new ThemeModel(context, "5. Fluttering Heart.mov", 0, EMPTY_FOLDER, true));
        themes.add(new ThemeModel(context, "5. Romantic Heart.mov", 0, EMPTY_FOLDER, true));

        themes.add(new ThemeModel(context, "6. Vintage.mov", 0, EMPTY_FOLDER, true));

        // Each of the 20 light entries takes its name from StringUtils.concat of "light", the
        // index and ".mov", and uses LIGHT_FOLDER with the flag set to true.
        for (int i = 1; i <= 20; i++) {
            String themeName = StringUtils.concat("light", i, ".mov");
            if (i == 12|| i == 17|| i == 19|| i ==20) {
                themes.add(new ThemeModel(context,themeName, 0, LIGHT_FOLDER, true));
            } else {
                themes.add(new ThemeModel(context, themeName, 0, LIGHT_FOLDER, true));
            }
        }

        return themes;
    }


    /**
     * Recursive cleanup under the frame download folder, unlike deleteTempFiles, which covers only
     * the theme folder.
     */
    public static void clearTempCache(Context context) {
        deleteTempFilesIn(context, StorageUtils.getFrameDownloadPath(context));
    }

    /**
     * An unknown id returns 0, the same as the first entry. For example, ThemePreviewMenu returns
     * 5.
     */
    public static int indexOfPreviewMenu(int id) {
        int index = Arrays.asList(PREVIEW_MENU_IDS).indexOf(id);
        return index != -1 ? index : 0;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array: add and remove throw, and set
     * writes through to PREVIEW_MENU_IDS.
     */
    public static List<Integer> getPreviewMenuIds() {
        return Arrays.asList(PREVIEW_MENU_IDS);
    }

    /**
     * A null model counts as needing a download. A missing file counts only when the app is not
     * purchased and the entry has reward ads, so purchased users and other entries get false even
     * without the file.
     */
    public static boolean needsDownload(ThemeModel themeModel) {
        if (themeModel == null) {
            return true;
        }

        if (!new File(themeModel.getPathFile()).exists() && !MyApplication.isPurchased && themeModel.isRewardAds()) {
            return true;
        }
        return false;
    }
}
