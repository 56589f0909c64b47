/*
 * Base for dialog fragments shown without a title on a transparent window. Subclasses give a
 * layout id, and once the view exists setupViews, setupListeners and loadData run in that order.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseBottomSheetDialog extends DialogFragment {

    public Context context = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the first context seen; later onAttach calls do not replace it.
        if (this.context == null) {this.context = context;}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireDialog throws IllegalStateException when the fragment is not shown as a dialog;
        // the title feature has to be requested before the dialog's content is set.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        setupListeners();
        loadData();
    }


    public abstract void setupViews();

    public abstract void setupListeners();

    public View findChildView(int id) {
        // requireView throws before onCreateView returns or after the view is destroyed; an id not
        // in the layout yields null.
        return this.requireView().findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void loadData();
}
