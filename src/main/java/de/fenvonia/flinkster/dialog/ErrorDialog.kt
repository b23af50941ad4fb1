/*
 * Error dialog fragment. show packs the title and message into the arguments bundle and shows the
 * dialog under the tag "errorDialog". onCreateDialog reads them back, using the error_dialog_title
 * and error_dialog_generic_error strings when a key is missing. It builds an AlertDialog whose OK
 * button only dismisses it.
 */
package de.fenvonia.flinkster.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.melbevan.carsharing.R

class ErrorDialog : DialogFragment() {

    companion object {
        val ARGS_ERROR_DIALOG_TITLE = "de.fenvonia.flinkster.dialog.ErrorDialog.title"
        val ARGS_ERROR_DIALOG_MESSAGE = "de.fenvonia.flinkster.dialog.ErrorDialog.message"

        fun show(
            fragmentManager: FragmentManager,
            title: String,
            message: String
        ) {
            // Values are passed as arguments rather than constructor parameters because the
            // fragment manager restores arguments when it recreates the fragment.
            val args = Bundle().apply {
                putString(ARGS_ERROR_DIALOG_TITLE, title)
                putString(ARGS_ERROR_DIALOG_MESSAGE, message)
            }

            ErrorDialog()
                .apply { arguments = args }
                .show(fragmentManager, "errorDialog")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(ARGS_ERROR_DIALOG_TITLE)
            ?: getString(R.string.error_dialog_title)

        val message = arguments?.getString(ARGS_ERROR_DIALOG_MESSAGE)
            ?: getString(R.string.error_dialog_generic_error)

        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
