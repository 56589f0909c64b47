/*
 * Base for plain fragments that inflate through an overridable inflateLayout hook and then run
 * initViews, initListeners and loadData with the new view. It also offers fragment-transaction
 * helpers on the activity's support fragment manager and static permission checks. Its getContext
 * prefers the context kept by onAttach.
 */
package app.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.Nullable;

public abstract class BaseFragment extends Fragment {

    public Context context= null;

    public abstract void initViews(View view);

    public abstract void initListeners(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the dialog bases, this overwrites context on every onAttach call.
        this.context = context;
    }

    /**
     * Runs only when onCreateView returned a non-null view; each hook gets that same view, in this
     * order.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners(view);
        loadData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void replaceFragment(Fragment fragment, int idContainer) {
        // Uses add, so the current fragment stays in the container beneath the new one; the
        // back-stack entry is named by the fragment's simple class name, and pressing back pops
        // this add.
        this.requireActivity().getSupportFragmentManager().beginTransaction().add(idContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public void replaceFragmentWithAnimation(Fragment fragment, int idContainer) {
        // The four animations are enter, exit, pop-enter and pop-exit; otherwise this behaves like
        // replaceFragment, including add rather than replace.
        this.requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.ac_open_enter, R.anim.ac_open_exit, R.anim.ac_close_enter, R.anim.ac_close_exit).add(idContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public void addFragment(Fragment fragment, int idContainer) {
        // Uses replace, removing the fragments currently in that container until the back stack is
        // popped.
        this.requireActivity().getSupportFragmentManager().beginTransaction().replace(idContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public abstract void loadData(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null return leaves the fragment without a view, and onViewCreated is then not called.
        return inflateLayout(inflater, container, savedInstanceState);
    }

    /**
     * The fragment's view; subclasses that do not override onCreateView give their layout here.
     */
    @Nullable
    public View inflateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list yields true.
        for (String permission : permissions) if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            return false; return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        // On SDK above Q (API 30 and up) only read access is checked; on API 29 and below, both
        // read and write must be granted.
        return hasPermissions(context, Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ?
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} :
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }

    @Nullable
    @Override
    public Context getContext() {
        // Prefers the context stored by onAttach and falls back to super.getContext() while it is still null;
        // returns null once the fragment is no longer attached.
        Context hostContext = super.getContext();
        if (hostContext == null) return null;
        return this.context != null ? this.context : hostContext;
    }
}
