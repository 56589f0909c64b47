/*
 * Wraps a caller-supplied Dialog in a support-library DialogFragment so a fragment manager can
 * show it, and relays cancel events to an optional listener. newInstance stores the dialog after
 * clearing its cancel and dismiss listeners. onCreateDialog returns that stored dialog, and
 * onCancel forwards cancellation to the stored listener.
 */
package services.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

public class ErrorDialogFragment extends androidx.fragment.app.DialogFragment {
    public DialogInterface.OnCancelListener cancelListener;
    @androidx.annotation.Nullable
    public Dialog alertDialog;
    public Dialog dialog;

    @androidx.annotation.NonNull
    public static ErrorDialogFragment newInstance(@androidx.annotation.NonNull Dialog dialog, @androidx.annotation.Nullable DialogInterface.OnCancelListener onCancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Dialog checkedDialog = Objects.requireNonNull(dialog, "Cannot display null dialog");
        // DialogFragment registers itself as the dialog's cancel and dismiss listener, so the
        // caller's cancel handling arrives through onCancel and cancelListener instead.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        errorDialogFragment.dialog = checkedDialog;
        if (onCancelListener != null) {
            errorDialogFragment.cancelListener = onCancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    @androidx.annotation.NonNull
    public Dialog onCreateDialog(@androidx.annotation.Nullable Bundle bundle) {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            return dialog;
        }
        // With no stored dialog, for example when the fragment was created without newInstance, it
        // stops acting as a dialog. It returns an empty AlertDialog, built once and cached in
        // alertDialog.
        setShowsDialog(false);
        if (this.alertDialog == null) {
            Context context = getContext();
            // Throws NullPointerException if the fragment is not attached to a context.
            Objects.requireNonNull(context, "null reference");
            this.alertDialog = new AlertDialog.Builder(context).create();
        }
        return this.alertDialog;
    }

    @androidx.annotation.NonNull
    public static ErrorDialogFragment newInstance(@androidx.annotation.NonNull Dialog dialog) {
        return newInstance(dialog, null);
    }

    @Override
    public void show(@androidx.annotation.NonNull FragmentManager fragmentManager, @androidx.annotation.Nullable String tag) {
        super.show(fragmentManager, tag);
    }

    @Override
    public void onCancel(@androidx.annotation.NonNull DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
