/*
 * Application subclass that loads a native library when the class is initialized. In onCreate it
 * records itself as the shared instance, starts AppsFlyer and other startup helpers, reads the
 * stored purchase flag and creates default folders. Static fields hold app-wide state, and
 * showAdIfAllowed uses the purchase flag to decide whether ads are shown.
 */
package com.dallavan.vmaker21;

import android.app.Activity;
import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.model.MusicModel;

import app.ads2.AdManager;
import app.media2.NativeAdManager;
import app.media2.PrefsHelper;
import app.media2.StorageUtils;
import dw.nativemedia.DWNativeMediaMuxer;
import startup.AppInitializer;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    public static Application instance;
    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Stays false until onCreate reads the stored flag, so ads are allowed before that point.
     */
    public static boolean isPurchased = false;
    public final static int ACTION_NONE = 0;
    public final static int ACTION_FIRST = 1;
    public final static int ACTION_SECOND = 2;

    public static int loadState = ACTION_NONE;

    /**
     * Shared lists that start empty; this class never fills them.
     */
    public static List<ColorItem> colorItems = new ArrayList<>();

    public static List<CategoriesTextArt> categoriesTextArt = new ArrayList<>();
    public static List<MusicModel> musicModels = new ArrayList<>();

    public static void showAdIfAllowed(Activity activity) {
        if (!isPurchased) {
            AdManager.getInstance().showAd(activity);
        }
    }

    static {
        // Runs once, when the class is initialized, which is before onCreate.
        DWNativeMediaMuxer.loadNativeLib();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the SDK and helper setup, so getInstance is non-null for any code they
        // run. Before this line, getInstance returns null.
        instance = this;

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        // start is called only after init has configured the SDK.
        AppsFlyerLib.getInstance().start(this);

        AppInitializer.init(this);

        // Read once per onCreate; later changes to the stored flag are not seen until isPurchased
        // is set again.
        isPurchased = PrefsHelper.getBoolean(getApplicationContext(), "Lose.Weight.KEY_PURCHASED_PRODUCT");

        StorageUtils.createDefaultFolders(getApplicationContext());

        NativeAdManager.init(getApplicationContext());
    }


    public static Application getInstance() {
        return instance;
    }


}
