/*
 * Concrete list dialog. Its overrides store and read the title under the same ARG_TITLE key the
 * parent already uses, so its behaviour matches AbstractListDialogFragment.
 */
package com.seltetec.core.ui.dialog;

import android.os.Bundle;

public class ListDialogFragment<T> extends AbstractListDialogFragment<T> {

	@Override
	protected void addArguments(Bundle args) {
		super.addArguments(args);
		if (title != null) {
			args.putString(ARG_TITLE, title);
		}
	}

	@Override
	protected void retrieveArguments() {
		super.retrieveArguments();
		title = getArguments().getString(ARG_TITLE);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
