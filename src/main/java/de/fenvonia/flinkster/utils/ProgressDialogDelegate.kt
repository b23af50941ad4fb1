/*
 * Holds one loading dialog per delegate. The dialog is built only once, because hiding dismisses
 * it without clearing it, so the title and cancelable flag of the first call stay in effect while
 * each call replaces the cancel listener.
 */
package de.fenvonia.flinkster.utils

import android.content.Context
import android.content.DialogInterface

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import de.fenvonia.flinkster.dialog.DialogCreator

class ProgressDialogDelegate(private val context: Context) {

    private var progressDialog: AlertDialog?=null

    @JvmOverloads
    fun showProgressDialog(@StringRes title: Int, isCancelable: Boolean = false, onCancelListener: DialogInterface.OnCancelListener? = null) {

        hideProgressDialog()
        if (progressDialog == null) {
            progressDialog = DialogCreator.createLoadingDialog(context, title, isCancelable)
        }

        progressDialog?.apply {
            setOnCancelListener(onCancelListener)
        }?.show()

    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }
}
