/*
 * Shows a full-width bottom sheet with a rating prompt and cancel and ok buttons, and reports the
 * user's choice through two optional callbacks set by newInstance. Button taps arrive in onClick,
 * and the back key is routed through a key listener added in loadData. Back and cancel share
 * cancelDialog as one exit path, while ok has its own.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import app.ui.base.BaseBottomSheetDialog

import com.bstech.slideshow.videomaker.R

import java.util.Locale

class AskRateDialog : BaseBottomSheetDialog(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newInstance(
            onCancel: Function0<Unit>? = null,
            onOk: Function0<Unit>? = null,
        ): AskRateDialog {
            // The arguments bundle stays empty, and the callbacks live only in the fragment's
            // fields.
            val args = Bundle()

            val fragment = AskRateDialog()
            fragment.setArguments(args)
            fragment.onCancel = onCancel
            fragment.onOk = onOk
            return fragment
        }

    }

    //******************************************************************************************************************

    private var onOk: Function0<Unit>? = null

    //******************************************************************************************************************

    private var onCancel: Function0<Unit>? = null

    //******************************************************************************************************************

    override fun onResume() {
        super.onResume()

        // This runs again on every resume, so the sheet spans the screen width and is as tall as
        // its content.
        val window = requireDialog().window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
    }

    //******************************************************************************************************************

    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back cancels, so one press triggers cancelDialog once rather than on
        // both the down and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            cancelDialog()
        }
        // Returning false leaves every key event unhandled, so the dialog's own key handling still
        // sees it after cancelDialog.
        return false
    }

    //******************************************************************************************************************

    override fun getLayoutId(): Int = R.layout.dialog_ask_rate_v2

    override fun setupViews() {
    }

    override fun setupListeners() {
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        findChildView(R.id.btn_cancel).setOnClickListener(this)
        findChildView(R.id.btn_ok).setOnClickListener(this)
    }

    override fun loadData() {
        val contentView = findChildView(R.id.tv_content) as? TextView
        // A lone %s copies the resource string unchanged, and the fixed locale keeps the
        // formatting independent of the device locale.
        contentView?.text = String.format(Locale.ENGLISH, "%s", getString(R.string.rate_v2_ask))

        // When dialog is null, no key listener is set and the back key never reaches cancelDialog.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            onDialogKey(dialog, keyCode, event)
        }
    }

    //******************************************************************************************************************

    fun cancelDialog() {
        // dismiss runs before onCancel. The back key and the cancel button both go through this order.
        dismiss()
        onCancel?.invoke()
    }

    //******************************************************************************************************************

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch, so the click does nothing.
        when (view?.id) {
            R.id.btn_cancel -> {
                cancelDialog()
            }

            R.id.btn_ok -> {
                // Same dismiss call as cancelDialog, then only onOk. onCancel is not invoked.
                dismiss()
                onOk?.invoke()
            }
        }
    }

}
