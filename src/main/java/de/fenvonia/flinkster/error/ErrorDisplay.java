/*
 * Turns API errors into long multi-line snackbars shown on a view that each subclass supplies, and
 * hands dialogs to ErrorDialog. The HAL3 path gets its text from FormattingUtils, while the
 * ApingError path builds it inline from the header and either the error's message or its code.
 */
package de.fenvonia.flinkster.error;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.dialog.ErrorDialog;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.FormattingUtils;

public abstract class ErrorDisplay implements IErrorHandler {

    private Context context;

    ErrorDisplay(Context context) {
        this.context = context;
    }

    @Override
    public void handle(HAL3Error error, String preErrorMessage) {
        String errorHAL = FormattingUtils.buildHALErrorString(context, error, preErrorMessage);
        SnackbarManager.showMultiLinesBar(getContentView(), errorHAL, Snackbar.LENGTH_LONG);
    }

    @Override
    public void handle(@NonNull ApingError error, String fallbackHeader) {

        // Example: header "Request failed" with message "Timeout" gives "Request failed\nTimeout";
        // with a null message and code 42 it gives "Request failed 42".
        String errorMessage = error.getMessage() != null
                ? fallbackHeader + "\n" + error.getMessage()
                : fallbackHeader + " " + error.getCode();
        SnackbarManager.showMultiLinesBar(getContentView(), errorMessage, Snackbar.LENGTH_LONG);
    }

    @Override
    public void handleAsDialog(FragmentManager fragmentManager, String title, String message) {
        ErrorDialog.Companion.show(fragmentManager, title, message);
    }

    /**
     * Subclasses return the view the snackbar attaches to; it is fetched again on every handle
     * call.
     */
    protected abstract View getContentView();
}
