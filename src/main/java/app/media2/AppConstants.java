/*
 * Holds app-wide constants: names, folder names, file prefixes and extensions, numeric settings, a
 * builder for the crop aspect-ratio presets, and two enums for export size and video container.
 * Most fields are compile-time constants. The four preview and export dimensions and the
 * VideoFormat extension are mutable statics that every reader shares.
 */
package app.media2;

import java.util.ArrayList;
import java.util.List;

import app.model.AspectRatio;

public class AppConstants {
    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final boolean DEBUG_MODE = false;
    public static final long DEFAULT_DELAY_MS = 1000L;
    public static final String APP_NAME = "VideoMaker21";
    /**
     * Preview and export sizes are plain mutable statics, so a write from any class is seen by all
     * later readers. All four start as a 1080 by 1080 square.
     */
    public static int previewWidth = 1080;
    public static int previewHeight = 1080;
    public static int exportWidth = 1080;
    public static int exportHeight = 1080;

    public static final boolean ENABLE_LOGGING = false;
    public static final String LOG_TAG = "VIDEO_MAKER";

    public static final String DB_NAME = "mydb";

    public static final String THEME_DOWNLOAD_DIR = "Theme_download";
    public static final String FRAME_DOWNLOAD_DIR = "Frame_download";
    public static final String MUSIC_DOWNLOAD_DIR = "Music_download";
    public static final String BACKGROUND_DOWNLOAD_DIR = "Background_download";
    public static final String PREVIEW_SCENE_DIR = "PreviewScene";
    public static final String EXPORT_CACHE_DIR = "ExportCache";
    public static final String IV_CROP_DIR = "IvCrop";
    public static final String BG_BLUR_DIR = "BgBlur";

    public static final String FILE_PREFIX = "VideoMaker_";
    public static final String TEMP_DOWNLOAD_SUFFIX = "_tempDw";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String PNG_EXTENSION = ".png";
    public static final String GIF_EXTENSION = ".gif";

    public static final String EDIT_IMAGE_DIR = "edit_image";

    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;

    public static final int JPEG_QUALITY = 100;
    public static final int DEFAULT_OFFSET = 0;
    public static final int MS_PER_SECOND = 1000;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_SINGLE = 1;

    public static final int ITEM_COUNT_LIMIT = 38;
    public static final int GRID_COLUMNS_SMALL = 6;
    public static final int GRID_SPAN = 5;

    /**
     * Returns a new list of 15 presets in a fixed order. The first string is shared by related
     * entries: three use one group string and seven use another. The two floats are width then
     * height, so 600 by 315 is about 1.90 to 1 and 2560 by 1440 is 16 to 9.
     */
    public static List<AspectRatio> createRatioPresets(int resPnW, int resPnH) {
        List<AspectRatio> presets = new ArrayList<>();
        // This entry uses 1000 by 1000, which is the same ratio as 1 to 1. Only AutoFix takes its
        // size from the caller's arguments.
        presets.add(new AspectRatio("Free ratio", "Free ratio", 1000f, 1000f));
        presets.add(new AspectRatio("AutoFix", "AutoFix", resPnW, resPnH));
        presets.add(new AspectRatio("Ins", "4:5", 4f, 5f));
        presets.add(new AspectRatio("Ins", "Ins Horizontal", 600f, 315f));
        presets.add(new AspectRatio("Ins", "9:16", 9f, 16f));
        presets.add(new AspectRatio("Fb", "1:1", 1f, 1f));
        presets.add(new AspectRatio("Youtube Cover", "Youtube Cover", 2560f, 1440f));
        presets.add(new AspectRatio("Twitter Cover", "Twitter Cover", 3f, 1f));
        presets.add(new AspectRatio("Ratio", "1:2", 1f, 2f));
        presets.add(new AspectRatio("Ratio", "2:3", 2f, 3f));
        presets.add(new AspectRatio("Ratio", "3:4", 3f, 4f));
        presets.add(new AspectRatio("Ratio", "5:4", 5f, 4f));
        presets.add(new AspectRatio("Ratio", "4:3", 4f, 3f));
        presets.add(new AspectRatio("Ratio", "3:2", 3f, 2f));
        presets.add(new AspectRatio("Ratio", "2:1", 2f, 1f));
        return presets;
    }

    /**
     * All three sizes are square, with width equal to height. Each is reachable through both the
     * public final fields and the getters.
     */
    public enum ExportResolution {
        HIGH1080(1080, 1080), HIGH720(720, 720), NORMAL480(480, 480);
        public final int width,height;
        ExportResolution(final int width,
                                  final int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }
    }

    public enum VideoFormat {
        MP4_TYPE(".mp4"), MOV_TYPE(".mov");
        /**
         * The extension field is public and non-final on a shared enum constant. So setExtension,
         * or a direct write, changes it for every user of that constant until the process ends.
         */
        public String extension;
        VideoFormat(final String type) {
            this.extension = type;
        }
        public String getExtension() {
            return this.extension;
        }
        public void setExtension(final String type) {
            this.extension = type;
        }
    }
}
