/*
 * Shows a dialog titled with the reset-password text whose body is the forgot_password_loading
 * layout. It has no buttons, so it only closes when it is cancelled or its owner dismisses it.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.melbevan.carsharing.R;

public class ResetPWLoadingDialogFragment extends BaseDialogFragment {

    private AlertDialog loadingDialog;
    private View customView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        customView = LayoutInflater.from(getActivity()).inflate(R.layout.forgot_password_loading, null, false);
        AlertDialog.Builder dialogBuilder = getDialogBuilder(getActivity());
        dialogBuilder.setView(customView)
                .setTitle(R.string.reset_password);

        loadingDialog = dialogBuilder.create();

        return loadingDialog;
    }
}
