/*
 * Shows a full-screen loading dialog that inflates the loading-progress layout over a transparent
 * window and cannot be closed by tapping outside it. onCreateView supplies the content view, and
 * onViewCreated then adjusts the dialog's window.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.bstech.slideshow.videomaker.R;

import f.m0;
import f.o0_2;

public class LoadingDialog extends DialogFragment {

    @Override
    public void onViewCreated(@m0 View view, @o0_2 Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // -1 is the MATCH_PARENT value, so the window fills the screen, and the
                // transparent background leaves only the layout's own drawing visible.
                window.getAttributes().width = -1;
                window.getAttributes().height = -1;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @o0_2
    @Override
    public View onCreateView(@m0 LayoutInflater inflater, @o0_2 ViewGroup container, @o0_2 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_loading_progress,container, false);
    }

}
