/*
 * Keeps the first attached context and inflates each subclass's layout inside a Material bottom
 * sheet dialog requested without a title. findChildView gives lookups into that view.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.bstech.slideshow.videomaker.R;

/**
 * Base for bottom sheets: subclasses give the layout id, and setupViews, setupListeners and
 * loadData run in that order from onViewCreated.
 */
public abstract class CustomBottomSheetDialog extends BottomSheetDialogFragment {

    public Context context = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the first context is kept; later onAttach calls leave it unchanged.
        if (this.context == null) {this.context = context;}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores STYLE_NORMAL with the CustomBottomSheetDialogTheme in the fragment's style
        // fields; unlike the other dialog bases, no transparent window background is set.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // requireDialog throws IllegalStateException if no dialog exists, such as when the
        // fragment is embedded instead of shown as a dialog.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        setupListeners();
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void setupViews();

    public abstract void setupListeners();

    public View findChildView(int id) {
        // requireView throws before the view is created or after it is destroyed; unknown ids
        // return null.
        return this.requireView().findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void loadData();
}
