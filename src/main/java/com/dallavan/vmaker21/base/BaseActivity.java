package com.dallavan.vmaker21.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bstech.slideshow.videomaker.R;

/**
 * Base of the app's screens: onCreate sets the layout from getLayoutId() and then calls
 * setupViews, setupListeners and setupData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void setupListeners();

    public abstract void setupData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupViews();
        setupListeners();
        setupData();
    }

    /**
     * Adds the fragment over the container and puts it on the back stack under its simple class name.
     */
    public void replaceFragment(Fragment fragment, int idContainer) {
        getSupportFragmentManager().beginTransaction().add(idContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public void replaceFragmentWithAnimation(Fragment fragment, int idContainer) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.ac_open_enter, R.anim.ac_open_exit, R.anim.ac_close_enter, R.anim.ac_close_exit).add(idContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    /**
     * True keeps the screen on at full brightness while the screen shows; false gives both back
     * to the system.
     */
    public void setForceMax(boolean forceMax) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = forceMax ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
        if (forceMax) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean hasStoragePermissions(Context context) {
        // Above API 29 only READ_EXTERNAL_STORAGE is needed; at 29 and below WRITE too.
        String[] permissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ?
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} :
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
