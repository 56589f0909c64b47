/*
 * Base for titleless dialog fragments on a transparent window that inflate the subclass's layout
 * id and run setupViews, setupListeners and loadData in that order. It also declares
 * createPresenter returning a PausableHandler, though the lifecycle overrides here only defer to
 * super and nothing in this class calls it.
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

import app.media2.PausableHandler;

public abstract class BasePresenterFragment extends DialogFragment {
    public Context context= null;

    public abstract void setupViews();

    public abstract void setupListeners();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the first context is kept; later onAttach calls leave it unchanged.
        if (this.context == null) {this.context = context;}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireDialog throws unless the fragment is shown as a dialog; the title feature is
        // requested before the dialog gets its content.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        setupListeners();
        loadData();
    }

    public abstract PausableHandler createPresenter();


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public View findChildView(int id) {
        // Throws if the view does not exist yet or any more; returns null for an id not in the
        // layout.
        return this.requireView().findViewById(id);
    }


    public abstract int getLayoutId();

    public abstract void loadData();
}
