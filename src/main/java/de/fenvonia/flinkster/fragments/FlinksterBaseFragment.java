package de.fenvonia.flinkster.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import de.fenvonia.flinkster.api.hal3.error.CustomFaultCode;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.error.FragmentErrorHandler;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.melbevan.carsharing.R;

/**
 * Base fragment for the carsharing app. Shows errors and messages in a snackbar.
 */

public abstract class FlinksterBaseFragment extends Fragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the {@link HAL3Error} stored in the intent's result extra, if this fragment is added.
     *
     * @param intent
     *         - the intent which is supposed to contain the error to be shown to the user.
     */
    protected void handleError(Intent intent) {
        if (isAdded()) {
            // A missing extra gives null, which the overload below ignores.
            HAL3Error errorModel = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
            handleError(errorModel);
        }
    }

    /**
     * Shows the given {@link HAL3Error} in a snackbar unless it is null or an access denied fault.
     *
     * @param error
     *         - the error which is supposed to contain an error message to be shown to the user.
     */
    protected void handleError(HAL3Error error) {
        // getActivity is null once the fragment is detached, and then nothing is shown.
        Activity activity = getActivity();
        if (error != null && activity != null && !error.getFaultCode().equals(
                CustomFaultCode.ACCESS_DENIED.getValue())) {
            // The snackbar is anchored on the activity's root content view, with the request error
            // text as its header.
            new FragmentErrorHandler(activity.findViewById(android.R.id.content), getActivity())
                    .handle(error, getString(R.string.error_request));
        }
    }

    /**
     * Shows the given {@link ApingError} in a snackbar if it is not null.
     *
     * @param error
     *         - the error which is supposed to contain an error message to be shown to the user.
     */
    protected void handleError(ApingError error) {
        Activity activity = getActivity();
        if (error != null && activity != null) {
            // Uses the same anchor and header as the HAL3Error variant, but has no fault-code
            // filter.
            new FragmentErrorHandler(activity.findViewById(android.R.id.content), getActivity())
                    .handle(error, getString(R.string.error_request));
        }
    }

    protected void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    protected void showMessage(@NonNull String message) {
        // Needs an attached activity, because its root content view anchors the snackbar.
        SnackbarManager.showMultiLinesBar(
                FlinksterBaseFragment.this.getActivity().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
        );
    }
}
