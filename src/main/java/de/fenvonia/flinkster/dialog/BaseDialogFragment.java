/*
 * Base for dialogs that hand error handling to the hosting BaseActivity: each handleError variant
 * looks up that activity and forwards the error, doing nothing when none is found, while
 * getDialogBuilder routes builder creation through DialogCreator.
 */
package de.fenvonia.flinkster.dialog;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.error.ApingError;

public abstract class BaseDialogFragment extends DialogFragment {
    protected void handleError(Intent error) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.handleError(error);
        }
    }

    protected void handleError(ApingError apingError, String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.handleError(apingError, message);
        }
    }

    protected void handleErrorAsDialog(String title, String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.handleErrorAsDialog(title, message);
        }
    }

    protected AlertDialog.Builder getDialogBuilder(Context context) {
        return DialogCreator.getDialogBuilder(context);
    }

    protected BaseActivity getBaseActivity() {
        Fragment parent = getParentFragment();
        // A dialog nested in a fragment takes that parent fragment's activity; the cast throws if
        // the host is not a BaseActivity, and a detached fragment yields null, which the callers
        // above skip.
        return (BaseActivity) (parent == null ? getActivity() : parent.getActivity());
    }
}
