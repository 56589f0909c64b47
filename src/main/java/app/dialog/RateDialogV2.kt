/*
 * Shows a full-width bottom sheet with the rating message and cancel and ok buttons, and reports
 * the choice through two optional callbacks set by newInstance. Button lambdas are wired in
 * setupViews, and the back key goes through a key listener added in loadData. Back and cancel both
 * end in cancelDialog, while ok dismisses and calls only onOk.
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

/**
 * Rate dialog
 */
class RateDialogV2 : BaseBottomSheetDialog() {

    companion object {

        @JvmStatic
        fun newInstance(
            onCancel: Function0<Unit>? = null,
            onOk: Function0<Unit>? = null,
        ): RateDialogV2 {
            // No arguments are put in the bundle, and the callbacks are kept in fields only.
            val args = Bundle()

            val fragment = RateDialogV2()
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

        // Resizing on each resume makes the sheet as wide as the screen and as tall as its
        // content.
        val window = requireDialog().window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
    }

    //******************************************************************************************************************

    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Filtering on key-up runs cancelDialog once per back press instead of for both the down
        // and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            cancelDialog()
        }
        // Returning false for every key leaves the event unconsumed, so the dialog still applies
        // its default key handling.
        return false
    }

    //******************************************************************************************************************

    override fun getLayoutId(): Int = R.layout.dialog_rate_v2

    /**
     * Listeners are attached here rather than in setupListeners, which is left empty.
     */
    override fun setupViews() {
        findChildView(R.id.btn_cancel).setOnClickListener { view ->
            onCancelClicked(view)
        }
        findChildView(R.id.btn_ok).setOnClickListener { view ->
            onOkClicked(view)
        }
    }

    override fun setupListeners() {
    }

    override fun loadData() {
        // The safe cast leaves the text unset if tv_content is not a TextView.
        val contentView = findChildView(R.id.tv_content) as? TextView
        contentView?.text = getString(R.string.lib_rate_dialog_message)

        // When dialog is null, no key listener is set and the back key never reaches cancelDialog.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            onDialogKey(dialog, keyCode, event)
        }
    }

    //******************************************************************************************************************

    fun cancelDialog() {
        // dismiss runs before onCancel. The back key and the cancel button both go through this order.
        dismiss()
        // With no onCancel callback, cancelling only dismisses the dialog.
        onCancel?.invoke()
    }

    //******************************************************************************************************************

    private fun onCancelClicked(view: View) {
        cancelDialog()
    }

    private fun onOkClicked(view: View) {
        // Same dismiss call as cancelDialog, then only onOk. onCancel is not invoked.
        dismiss()
        onOk?.invoke()
    }

}
