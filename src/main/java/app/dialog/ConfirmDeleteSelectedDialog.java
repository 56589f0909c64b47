/*
 * Asks the user to confirm deleting a selection, in a bottom sheet that spans the screen width. OK
 * calls the listener's onConfirm and then dismisses, while Cancel only dismisses. The listener is
 * set by newInstance as a field, and the argument Bundle stays empty.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import app.ui.base.BaseBottomSheetDialog;
import com.bstech.slideshow.videomaker.R;

public class ConfirmDeleteSelectedDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface ConfirmSelectedListener {
        void onConfirm();
    }

    /**
     * Kept as a plain field, so it is not saved with the fragment's arguments. onClick uses it
     * directly, so it must be set before OK is tapped.
     */
    public ConfirmSelectedListener listener;

    public static ConfirmDeleteSelectedDialog newInstance(ConfirmSelectedListener confirmDeleteSelectedListener) {
        Bundle args = new Bundle();

        ConfirmDeleteSelectedDialog fragment = new ConfirmDeleteSelectedDialog();
        fragment.setArguments(args);
        fragment.listener = confirmDeleteSelectedListener;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_delete_selected_video;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.tv_cancel).setOnClickListener(this);
        findChildView(R.id.tv_ok_btn).setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        requireDialog().getWindow().setLayout(-1, -2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok_btn) {
            listener.onConfirm();
            dismiss();
        }
    }

}
