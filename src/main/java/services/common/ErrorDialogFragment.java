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
    @annotation.MayBeNull
    public Dialog alertDialog;
    public Dialog dialog;

    @annotation.NeverNull
    public static ErrorDialogFragment newInstance(@annotation.NeverNull Dialog dialog, @annotation.MayBeNull DialogInterface.OnCancelListener onCancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Dialog checkedDialog = common.Checks.checkNotNullWithMessage(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        errorDialogFragment.dialog = checkedDialog;
        if (onCancelListener != null) {
            errorDialogFragment.cancelListener = onCancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    @annotation.NeverNull
    public Dialog onCreateDialog(@annotation.MayBeNull Bundle bundle) {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            return dialog;
        }
        R5(false);
        if (this.alertDialog == null) {
            Context context = r2();
            Objects.requireNonNull(context, "null reference");
            this.alertDialog = new AlertDialog.Builder(context).create();
        }
        return this.alertDialog;
    }

    @annotation.NeverNull
    public static ErrorDialogFragment newInstance(@annotation.NeverNull Dialog dialog) {
        return newInstance(dialog, null);
    }

    @Override
    public void V5(@annotation.NeverNull FragmentManager fragmentManager, @annotation.MayBeNull String tag) {
        super.V5(fragmentManager, tag);
    }

    @Override
    public void onCancel(@annotation.NeverNull DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
