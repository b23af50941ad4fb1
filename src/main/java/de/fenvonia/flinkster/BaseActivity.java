/*
 * Base for the app's activities, adding a slide-back transition, progress dialogs via
 * ProgressDialogDelegate, analytics lifecycle logging and error display. Subclasses supply the
 * AnalyticManager. Errors go to an IErrorHandler from errorHandler(), which subclasses may
 * override. Deprecated overloads take a HAL3Error or a result Intent and end in
 * handleError(HAL3Error, String). The ApingError overloads default the message to error_request.
 */
package de.fenvonia.flinkster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.error.ActivityErrorHandler;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.error.IErrorHandler;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.ProgressDialogDelegate;
import de.melbevan.carsharing.R;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialogDelegate progressDialogDelegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate exists only from here on, so the progress dialog methods must not be called
        // before onCreate.
        progressDialogDelegate = new ProgressDialogDelegate(this);
    }

    public void goHome() {
        finish();
        // Finishing via goHome and pressing back use the same slide animations.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No items are inflated here; subclasses override this to add them.
        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is torn down by super.onDestroy.
        hideProgressDialog();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Pause is logged before super.onPause and resume after super.onResume, bracketing the
        // time in the foreground.
        getAnalyticManager().logLifecyclePaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAnalyticManager().logLifecycleResume(getApplication());
    }

    public void showProgressDialog(int text) {
        showProgressDialog(text, false);
    }

    public void showProgressDialog(int text,
                                   boolean cancelable) {
        progressDialogDelegate.showProgressDialog(text, cancelable, null);
    }

    public void showProgressDialog(int text,
                                   boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        progressDialogDelegate.showProgressDialog(text, cancelable, cancelListener);
    }

    public void hideProgressDialog() {
        progressDialogDelegate.hideProgressDialog();
    }

    protected abstract AnalyticManager getAnalyticManager();

    /**
     * Each call builds a new handler bound to this activity.
     */
    protected IErrorHandler errorHandler() {
        return new ActivityErrorHandler(this);
    }

    @Deprecated
    public void handleError(final Intent data) {
        handleError(data, getString(R.string.error_request));
    }

    @Deprecated
    public void handleError(HAL3Error error) {
        handleError(error, getString(R.string.error_request));
    }

    public void handleError(@NonNull ApingError error) {
        handleError(error, getString(R.string.error_request));
    }

    public void handleError(@NonNull ApingError error, String message) {
        errorHandler().handle(error, message);
    }

    public void handleErrorAsDialog(String title, String message) {
        errorHandler().handleAsDialog(getSupportFragmentManager(), title, message);
    }

    @Deprecated
    protected void handleError(final Intent data,
                               final String message) {
        // A missing "RESULT_ERROR" extra yields null, which is passed on unchanged; any other
        // stored type makes the cast throw.
        HAL3Error error = (HAL3Error) data.getSerializableExtra(
                "RESULT_ERROR");
        handleError(error, message);
    }

    @Deprecated
    public void handleError(HAL3Error error,
                            String message) {
        errorHandler().handle(error, message);
    }

    protected void showMessage(final int messageId) {
        showMessage(getString(messageId));
    }

    public void showMessage(@NonNull final String message) {
        // The snackbar is anchored to the activity's content root view.
        SnackbarManager.showMultiLinesBar(findViewById(android.R.id.content), message, 0);
    }
}
