package app.media2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dallavan.vmaker21.activity.UpgradeProActivity;

import app.ads.AdLoader2;

/**
 * Dialogs and prompts the screens open at fixed points of their start.
 */
public class DialogUtils {
    public static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * Opens the upgrade screen.
     */
    public static void showVipDialog(Activity activity) {
        activity.startActivity(new Intent(activity, UpgradeProActivity.class));
    }

    /**
     * The upgrade prompt that HomeActivity shows now and then after some uses.
     */
    public static void showAfterUses(Activity activity) {
        showVipDialog(activity);
    }

    /**
     * Points the user at the app's settings when the storage permission the photos need is not
     * granted.
     */
    public static void showPermissionDialog(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AdLoader2.showPermissionDialog(activity, -1, REQUEST_CODE_PERMISSION, null);
        }
    }

    /**
     * The start-up prompts of the home, scene-editor and template screens: the code names no
     * dialog for them, so they show none.
     */
    public static void checkOnStart(Activity activity) {
    }

    public static void prepare(Activity activity) {
    }

    public static void init(Activity activity) {
    }

    public static void show(Activity activity) {
    }
}
