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

/**
 * Dialog base; createPresenter is declared here but never called by this class.
 */
public abstract class BasePresenterFragment extends DialogFragment {
    public Context context= null;

    public abstract void setupViews();

    public abstract void setupListeners();

    @Override
    public void B3(@NonNull Context context) {
        super.B3(context);
        // Only the first context is kept; later B3 calls leave it unchanged.
        if (this.context == null) {this.context = context;}
    }

    @Nullable
    @Override
    public View I3(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        P5().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent background so the layout's own shape and background show.
        P5().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void d4(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are set up before listeners, and both before loadData.
        setupViews();
        setupListeners();
        loadData();
    }

    public abstract PausableHandler createPresenter();


    @Override
    public void J3() {
        // J3, U3 and Z3 here set Q0 to true without calling super.
        Q0= true;
    }

    @Override
    public void U3() {
        Q0= true;
    }

    @Override
    public void Z3() {
        Q0= true;
    }

    public View findChildView(int id) {
        return this.P4().findViewById(id);
    }


    public abstract int getLayoutId();

    public abstract void loadData();
}
