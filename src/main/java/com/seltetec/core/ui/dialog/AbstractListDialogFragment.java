/*
 * Generic base for a dialog that lets the user pick one item from a list. When the inherited
 * setupArguments runs, addArguments writes the title and options to the argument bundle.
 * retrieveArguments reads them back at the start of onCreateDialog, then subclasses fill the
 * AlertDialog.Builder in configureDialog, which here only sets the title. A tap reaches onClick
 * with the row index, and onClick passes that index and the matching option to the listener. The
 * listener lives only in a field and is not written to the bundle.
 */
package com.seltetec.core.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class AbstractListDialogFragment<T> extends ConnectingDialogFragment implements DialogInterface.OnClickListener {

	public interface OnListItemPickedListener<T> {
		public void onListItemPicked(int index, T element);
	}

	protected String title;
	protected ArrayList<T> options;
	protected OnListItemPickedListener<T> onListItemPickedListener;

	protected static final String ARG_TITLE = "argTitle";
	protected static final String ARG_OPTIONS = "argOptions";

	@Override
	protected void addArguments(Bundle args) {
		super.addArguments(args);
		if (title != null) {
			args.putString(ARG_TITLE, title);
		}
		if (options != null) {
			args.putSerializable(ARG_OPTIONS, options);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void retrieveArguments() {
		super.retrieveArguments();
		title = getArguments().getString(ARG_TITLE);
		// Reads back the list stored by addArguments; it is null when none was set.
		options = (ArrayList<T>) getArguments().getSerializable(ARG_OPTIONS);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOnListItemPickedListener(
			OnListItemPickedListener<T> onListItemPickedListener) {
		this.onListItemPickedListener = onListItemPickedListener;
	}

	protected void configureDialog(AlertDialog.Builder builder) {
		builder.setTitle(title);
	}

	public void setOptions(ArrayList<T> options) {
		this.options = options;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		retrieveArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		configureDialog(builder);
		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (onListItemPickedListener != null) {
			onListItemPickedListener.onListItemPicked(which, options.get(which));
		}
	}
}
