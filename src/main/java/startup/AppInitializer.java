package startup;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the SDKs the app needs before its first screen.
 */
public class AppInitializer {

    public static void init(Application application) {
        MobileAds.initialize(application);
    }
}
