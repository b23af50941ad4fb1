/*
 * Keeps an integer dialog id in the fragment's arguments. setupArguments builds the bundle through
 * addArguments, and onAttach restores the id via retrieveArguments before handing this fragment
 * and the id to an IDialogParentActivity host. Subclasses that extend these hooks must call super
 * to keep the id.
 */
package com.seltetec.core.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

public class ConnectingDialogFragment extends DialogFragment {

	private static final String ARG_DIALOG_ID = "argDialogId";
	private int dialogId;

	public void dialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	protected void addArguments(Bundle args) {
		args.putInt(ARG_DIALOG_ID, dialogId);
	}

	protected void retrieveArguments() {
		dialogId = getArguments().getInt(ARG_DIALOG_ID);
	}

	public void setupArguments() {
		Bundle args = new Bundle();
		addArguments(args);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			retrieveArguments();
		}
		if (activity instanceof IDialogParentActivity) {
			((IDialogParentActivity) activity).connectDialogListeners(this,
					dialogId);
		}
	}

}
