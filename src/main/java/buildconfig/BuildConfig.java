package buildconfig;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.slideshow.videomaker";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 51;
    public static final String VERSION_NAME = "3.1.2";
}
