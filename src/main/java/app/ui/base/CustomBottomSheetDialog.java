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
 * loadData run in that order from d4.
 */
public abstract class CustomBottomSheetDialog extends BottomSheetDialogFragment {

    public Context context = null;

    @Override
    public void B3(@NonNull Context context) {
        super.B3(context);
        // Only the first context is kept; later B3 calls leave it unchanged.
        if (this.context == null) {this.context = context;}
    }

    @Nullable
    @Override
    public View I3(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        S5(0, R.style.CustomBottomSheetDialogTheme);
        P5().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false, so the inflated view is returned unattached to container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void d4(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        setupListeners();
        loadData();
    }

    @Override
    public void E3(@Nullable Bundle savedInstanceState) {
        super.E3(savedInstanceState);
    }

    public abstract void setupViews();

    public abstract void setupListeners();

    public View findChildView(int id) {
        return this.P4().findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void loadData();
}
