/*
 * Checks each permission first and answers at once when all are held; otherwise it opens a fresh
 * subject in pending, starts the system request, and onResult later pushes the combined answer
 * into that subject. pending is replaced on each launched request, so a result always goes to the
 * most recent one.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Runtime permissions for a screen. A helper must be made before its fragment or activity starts,
 * because it registers the system permission request then; request emits true once when every
 * permission is granted and false otherwise.
 */
public class PermissionHelper {
    public Fragment fragment;
    public Activity activity;
    public ActivityResultLauncher<String[]> launcher;
    public PublishSubject<Boolean> pending;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
        this.launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onResult);
    }

    public PermissionHelper(ComponentActivity activity) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onResult);
    }

    public Context getContext() {
        // requireContext throws when the fragment is not attached.
        return fragment != null ? fragment.requireContext() : activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        // With no permissions the loop doesn't run, so granted stays true and just(true) is
        // returned.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hasPermission(permission);
        }
        if (granted || launcher == null) {
            return Observable.just(granted);
        }
        pending = PublishSubject.create();
        // take(1) ends the stream after the one answer onResult sends.
        Observable<Boolean> result = pending.take(1);
        launcher.launch(permissions);
        return result;
    }

    private void onResult(Map<String, Boolean> results) {
        // An empty result map counts as denied; otherwise one false denies all, e.g. {CAMERA:
        // true, RECORD_AUDIO: false} gives false.
        boolean granted = !results.isEmpty();
        for (Boolean value : results.values()) {
            granted &= value;
        }
        // Null when no request has been launched yet.
        if (pending != null) {
            pending.onNext(granted);
        }
    }
}
