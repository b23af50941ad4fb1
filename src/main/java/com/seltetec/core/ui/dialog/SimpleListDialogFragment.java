/*
 * Fills the base dialog's builder with the option strings as list items.
 */
package com.seltetec.core.ui.dialog;

import android.app.AlertDialog;

/**
 * List dialog of plain strings; a click reports the picked index and string.
 */
public class SimpleListDialogFragment extends ListDialogFragment<String> {

	@Override
	protected void configureDialog(AlertDialog.Builder builder) {
		super.configureDialog(builder);
		// With null options no list is set, leaving only what the base class configured.
		if (options != null) {
			builder.setItems(options.toArray(new String[options.size()]), this);
		}
	}
}
