/*
 * Shows a password-reset success dialog and finishes the hosting activity once the dialog goes
 * away.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.melbevan.carsharing.R;

public class ResetPWSuccessDialogFragment extends BaseDialogFragment {

	private View customView;
	private AlertDialog successDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		customView = inflater.inflate(R.layout.forgot_password_success, null, false);

		final AlertDialog.Builder builder = getDialogBuilder(getActivity());

		builder.setView(customView).setTitle(R.string.reset_success_title).setPositiveButton("OK", (dialog, i) -> dialog.dismiss());

		successDialog = builder.create();
		return successDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// This runs on every dismissal, not only the OK button, so any way of closing the dialog
		// also closes the screen behind it.
		getActivity().finish();
	}
}
