/*
 * Contract for showing errors to the user: a snackbar-style handler for the deprecated HAL3 model,
 * one for ApingError, and a titled dialog.
 */
package de.fenvonia.flinkster.error;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;

public interface IErrorHandler {


    @Deprecated
    void handle(HAL3Error error, String errorMessage);

    void handle(@NonNull ApingError error, String fallbackHeader);

    void handleAsDialog(FragmentManager manager, String title, String message);
}
