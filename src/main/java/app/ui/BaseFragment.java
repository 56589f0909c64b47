package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bstech.slideshow.videomaker.R;

import app.imageedit.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base fragment that tracks resume state, owns a back handler and wraps fragment transactions
 * tagged by class name.
 */
public abstract class BaseFragment extends Fragment {

    public static final int ANIM_NONE = 0;
    public static final int ANIM_FADE = 1;
    public static final int ANIM_SLIDE_RIGHT = 2;
    public static final int ANIM_SLIDE_LEFT = 3;
    public static final int ANIM_RESERVED = 4;
    public static final int ANIM_SLIDE_UP = 5;

    public boolean resumed = false;
    public boolean viewCreated = false;
    public boolean viewDestroyed = false;
    public FragmentActivity activity = null;
    public Handler handler;
    public BackgroundExecutor loadingDialog;

    /**
     * OnBackPressedCallback xử lý sự kiện Back của hệ thống.
     * Sử dụng mặc định của hệ thống với việc ghi đè handleOnBackPressed.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Gọi phương thức ảo để Fragment con ghi đè logic
            handleBackPressed();
        }
    };

    /**
     * OnAttach được gọi khi Fragment gắn vào Activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException. getContext
        // and the broadcast helpers use the cached reference.
        activity = (FragmentActivity) context;
    }

    /**
     * Đăng ký backCallback với OnBackPressedDispatcher của Activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Registered with this fragment as lifecycle owner, so the dispatcher calls it only
            // while the fragment is started and drops it once the fragment is destroyed.
            getActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        }
    }

    /**
     * Xử lý hành vi BACK mặc định, phương thức này có thể được ghi đè bởi Fragment con
     * để xử lý logic BACK riêng, ví dụ: kiểm tra trạng thái, hỏi người dùng lưu dữ liệu, v.v.
     */
    public void handleBackPressed() {
        if (getActivity() != null) {
            // This fragment's own callback steps aside, so the press goes on to the next handler
            // instead of coming back here.
            backCallback.setEnabled(false);
            getActivity().onBackPressed();
            backCallback.setEnabled(true);
        }
    }

    /**
     * Phương thức ảo cho Fragment con ghi đè để khởi tạo View.
     */
    public void onInitViews(View view) {
    }

    @Override
    public Context getContext() {
        // Prefers the activity cached in onAttach over the framework's host context.
        if (activity != null && getHost() != null) {
            return activity;
        }
        return super.getContext();
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /***
     * BẮT ĐẦU: Xử lý Receiver & LocalBroadcastManager
     */
    public void registerReceiverForActions(BroadcastReceiver receiver, String... actions) {
        for (String action : actions) {
            // One registration per action, so an empty actions array registers nothing. activity
            // must already be set by onAttach.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Removes the receiver from every action it was registered for.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
    /**
     * KẾT THÚC: Xử lý Receiver & LocalBroadcastManager
     */

    /***
     * BẮT ĐẦU: Truy vấn các view được viết bằng xml trong giao diện của Fragment.
     */
    public View findViewById(@IdRes int id) {
        // Null before the view exists or after it is destroyed.
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }
    /**
     * KẾT THÚC: Truy vấn các view được viết bằng xml trong giao diện của Fragment.
     */
    public boolean containsFragmentOfType(FragmentManager fragManager, @NonNull Class<?>... classes) {
        try {
            final List<Fragment> fragments = fragManager.getFragments();
            for (Fragment fragment : fragments) {
                for (Class<?> cls : classes) {
                    // Only fragments that are currently added count. An empty classes array or any
                    // exception gives false.
                    if (fragment.isAdded() && cls.isInstance(fragment)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * BẮT ĐẦU: Xử lý giao diện Show/Hide/Stop/Resume của Fragmet
     */

    /**
     * OnViewCreated được gọi khi View trong giao diện của fragment được khởi tạo.
     * Đây là nơi tốt nhất trong vòng đời của Fragment, để khởi tạo giao diện.
     *
     * @param view               Khung nhìn chính mà các View con được gắn vào
     * @param savedInstanceState được lưu lại, thích hợp đối với việc khôi phục dữ liệu
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
    /**
     * OnStop được gọi khi Fragment bị dừng, và không cho Fragment commit khi OnStop được gọi.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cleared when the fragment stops. Only allowCommit sets it back to true.
        commitAllowed.set(false);
    }

    public void onPostInitViews(View view) {
    }

    /**
     * Hiển thị view được in xuống @param view với điều kiện view đang không xuất hiện trên màn hình.
     */
    public void showView(View view) {
        // Null views are ignored, and visibility is written only when it changes. invisibleView
        // and hideView follow the same rule.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ẩn đi view được in xuống @param view với điều kiện view đang xuất hiện trên màn hình.
     */
    public void invisibleView(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ẩn đi view được in xuống @param view hiển thị với điều kiện view đang xuất hiện trên màn hình.
     */
    public void hideView(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /***
     * KẾT THÚC: Xử lý giao diện Show/Hide/Stop/Resume của Fragment
     */

    public Handler getHandler() {
        if (handler == null) {
            // new Handler() binds to the Looper of the thread that first calls this, so that
            // thread must have a Looper.
            handler = new Handler();
        }
        return handler;
    }

    public BackgroundExecutor getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new BackgroundExecutor();
        }
        return loadingDialog;
    }

    /***
     * BẮT ĐẦU: Xử lý thêm xoá view.
     */
    public void addFragment(Fragment fragment, int containerId, int animType) {
        if (getActivity() != null) {
            addFragmentToBackStack(fragment, getActivity().getSupportFragmentManager(), containerId, animType);
        }
    }

    public void replaceFragmentNow(Fragment fragment, int containerId, int animType) {
        if (getActivity() != null) {
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            applyAnimation(ft, animType);
            // Tagged by class name, but the back-stack entry is unnamed, so popFragment cannot
            // find it by name.
            ft.replace(containerId, fragment, fragment.getClass().getName());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public void addFragmentNow(Fragment fragment, int containerId, int animType) {
        if (getActivity() != null) {
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            applyAnimation(ft, animType);
            ft.add(containerId, fragment, fragment.getClass().getName());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public void replaceFragmentNoStack(Fragment fragment, int containerId, int animType) {
        if (getActivity() != null) {
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            applyAnimation(ft, animType);
            ft.replace(containerId, fragment, fragment.getClass().getName());
            try {
                // A plain commit is used when resumed and state loss is allowed otherwise. A
                // failure is retried once through replaceFragmentNow.
                if (resumed) {
                    ft.commit();
                } else {
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                replaceFragmentNow(fragment, containerId, animType);
            }
        }
    }

    public final void addFragmentToBackStack(Fragment fragment, FragmentManager fragmentManager, int containerId, int animType) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        applyAnimation(fragmentTransaction, animType);
        fragmentTransaction.add(containerId, fragment, fragment.getClass().getName());
        // The entry is named after the class, which is what popFragmentFromManager looks up. Of
        // the add and replace helpers, only this one names the entry.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        try {
            if (resumed) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // The retry always uses the activity's manager with no animation, whichever manager
            // was passed in, and does nothing once detached.
            addFragmentNow(fragment, containerId, 0);
            e.printStackTrace();
        }
    }

    public void replaceChildFragment(Fragment fragment, int containerId, int animType) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Adds on top of the child container and the child back stack rather than replacing.
        addFragmentToBackStack(fragment, fragmentManager, containerId, animType);
    }

    public void popFragment(Fragment fragment) {
        if (getActivity() != null) {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            popFragmentFromManager(fragmentManager, fragment);
        }
    }

    public void popChildFragment(Fragment fragment) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        popFragmentFromManager(fragmentManager, fragment);
    }

    public final void popFragmentFromManager(FragmentManager fragmentManager, Fragment fragment) {
        try {
            // Null or not-added fragments are ignored.
            if (fragment != null && fragment.isAdded()) {
                // Pops the newest entry named after the fragment's class and everything above it,
                // and does nothing if no entry has that name. popBackStack is asynchronous, so the
                // fragment is still present when this returns.
                fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popFragmentFromContainer(int containerId) {
        if (getActivity() != null) {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            popContainerFragment(fragmentManager, containerId);
        }
    }

    public void popChildFragmentFromContainer(int containerId) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        popContainerFragment(fragmentManager, containerId);
    }

    public final void popContainerFragment(FragmentManager fragmentManager, int containerId) {
        try {
            // This is the fragment currently shown in the container. Null makes the pop a no-op.
            final Fragment containerFragment = fragmentManager.findFragmentById(containerId);
            popFragmentFromManager(fragmentManager, containerFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Fragment findFragmentByClass(FragmentManager fManager, Class<?> theClass) {
        try {
            final List<Fragment> fragmentList = fManager.getFragments();
            for (Fragment fragment : fragmentList) {
                // Returns the first match in manager order, added or not, and null when nothing
                // matches.
                if (theClass.isInstance(fragment)) {
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void applyAnimation(FragmentTransaction fragmentTransaction, int animType) {
        // Arguments are enter, exit, popEnter and popExit. ANIM_NONE, ANIM_RESERVED and any other
        // value leave the default animations.
        switch (animType) {
            case ANIM_FADE:
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out);
                break;
            case ANIM_SLIDE_UP:
                fragmentTransaction.setCustomAnimations(
                        R.anim.animation_bot_to_top,
                        R.anim.animation_bot_to_top_reverse,
                        R.anim.animation_bot_to_top,
                        R.anim.animation_bot_to_top_reverse);
                break;
            case ANIM_SLIDE_RIGHT:
                fragmentTransaction.setCustomAnimations(
                        R.anim.animation_left_to_right,
                        R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right,
                        R.anim.animation_right_to_left);
                break;
            case ANIM_SLIDE_LEFT:
                // Mirror of ANIM_SLIDE_RIGHT, with the same resources and enter and exit swapped.
                fragmentTransaction.setCustomAnimations(
                        R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right,
                        R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right);
                break;
        }
    }
    /***
     * KẾT THÚC: Xử lý thêm xoá view.
     */

    public final AtomicBoolean commitAllowed = new AtomicBoolean(true);

    public void allowCommit() {
        commitAllowed.set(true);
    }

}
