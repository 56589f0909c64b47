/*
 * Holds fixed names and values shared by the app's helpers: folder names that StorageUtils creates
 * under the app's external files directory, default media file names, MIME types, file extensions,
 * a debug switch and a millisecond constant.
 */
package app.imageedit;

public class Constants {
    public static final String ONLINE_MUSIC_PACKAGE = "com.prefix.online.music";
    public static final String ONLINE_MUSIC_BASE_URL = "https://storage.example/music/";
    public static final String APP_FOLDER_NAME = "MusicVideoMaker";
    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final String VIDEO_LIST_FILE = "video.txt";
    public static final String DEFAULT_FRAME_FILE = "Default_effect_frame_1.png";
    /**
     * Has no extension; getDefaultVideoMp4Path adds .mp4 to the path built from it.
     */
    public static final String DEFAULT_VIDEO_NAME = "Default_video1";
    public static final String DEFAULT_MUSIC_1 = "Default_music1";
    public static final String DEFAULT_MUSIC_2 = "Default_music2";
    public static final String DEFAULT_MUSIC_3 = "Default_music3";
    /**
     * These names already carry their .aac extension and are joined unchanged to the music folder
     * by getDefaultCutMusicPath and getDefaultCutMusic2Path.
     */
    public static final String DEFAULT_CUT_MUSIC_FILE = "Default_cut_music.aac";
    public static final String DEFAULT_CUT_MUSIC_2_FILE = "Default_cut_music_2.aac";
    /**
     * Each *_DIR value below is passed to StorageUtils.getSubDirectory, which creates that folder
     * under the app's external files directory on first request.
     */
    public static final String TEMP_DIR = "temp";
    public static final String EFFECT_FRAME_DIR = "effect_frame";
    public static final String ONLINE_EFFECT_FRAME_DIR = "online_effect_frame";
    public static final String STICKER_DIR = "sticker";
    public static final String MUSIC_DIR = "music";
    public static final String ONLINE_MUSIC_DIR = "online_music";
    public static final String VIDEO_DIR = "video";
    public static final String IMAGE_DIR = "image";
    public static final String EDIT_IMAGE_DIR = "edit_image";
    public static final String VIDEO_MIME_TYPE = "video/*";
    public static final String AUDIO_MIME_TYPE = "audio/*";
    /**
     * The leading dot lets callers append these directly to a base name: writeRawMusicFile turns a
     * name x into x.mp3.
     */
    public static final String MP4_EXTENSION = ".mp4";
    public static final String MP3_EXTENSION = ".mp3";
    public static final String JPG_EXTENSION = ".jpg";
    public static final boolean DEBUG_ENABLED = false;
    /**
     * Milliseconds in one second, for converting between second and millisecond durations.
     */
    public static final long ONE_SECOND_MILLIS = 1000L;
}
