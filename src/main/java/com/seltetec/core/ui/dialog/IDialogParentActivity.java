/*
 * Lets a host activity wire listeners to a dialog identified by its id.
 */
package com.seltetec.core.ui.dialog;

import androidx.fragment.app.DialogFragment;

public interface IDialogParentActivity {
	public void connectDialogListeners(DialogFragment dialog, int dialogId);
}
