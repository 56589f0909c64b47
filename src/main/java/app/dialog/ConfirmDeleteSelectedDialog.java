package app.dialog;

import android.os.Bundle;
import android.view.View;

import app.ui.base.BaseBottomSheetDialog;
import com.bstech.slideshow.videomaker.R;

/**
 * Bottom sheet that asks to confirm deleting the selected items. The deletion itself is left to
 * the listener.
 */
public class ConfirmDeleteSelectedDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface ConfirmSelectedListener {
        void onConfirm();
    }

    public ConfirmSelectedListener listener;

    public static ConfirmDeleteSelectedDialog newInstance(ConfirmSelectedListener confirmDeleteSelectedListener) {
        Bundle args = new Bundle();

        ConfirmDeleteSelectedDialog fragment = new ConfirmDeleteSelectedDialog();
        fragment.Y4(args);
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
        findView(R.ViewIds.tv_cancel).setOnClickListener(this);
        findView(R.ViewIds.tv_ok_btn).setOnClickListener(this);
    }
    @Override
    public void Z3() {
        Q0 = true;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the sheet fills the window width and its
        // height fits the content.
        P5().getWindow().setLayout(-1, -2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.ViewIds.tv_cancel) {
            E5();
        } else if (id == R.ViewIds.tv_ok_btn) {
            // The listener is called without a null check, so newInstance must receive a non-null
            // one. Cancel never calls it.
            listener.onConfirm();
            E5();
        }
    }

}
