package admob;

/**
 * True while the splash screen is up, from its start of loading until it is destroyed.
 */
public class SplashState {
    public static boolean isShowing = false;
}
