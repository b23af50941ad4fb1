/*
 * Base for MVP activities that creates its own ProgressDialogDelegate in onCreate, hands it out
 * through a getter and hides its dialog after super.onDestroy. showError passes a HAL3Error to
 * handleError. It sends an ApingError to errorHandler with the error_request message.
 */
package de.fenvonia.flinkster;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.utils.ProgressDialogDelegate;
import de.melbevan.carsharing.R;

/**
 * Base Activity class, extend from this class to have standard error/progress implementation for MVP activities.
 */
public abstract class FlinksterBaseMvpActivity<M, V extends FlinksterMVPView<M>, P extends MvpPresenter<V>>
        extends FlinksterActionBarActivity<V, P> {

    private ProgressDialogDelegate progressDialogDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogDelegate = new ProgressDialogDelegate(this);
    }

    @Deprecated
    protected void showError(HAL3Error error) {
        handleError(error);
    }

    protected void showError(ApingError error) {
        errorHandler().handle(error, getString(R.string.error_request));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogDelegate.hideProgressDialog();
    }

    /**
     * Returns null until onCreate has run.
     */
    public ProgressDialogDelegate getProgressDialogDelegate() {
        return progressDialogDelegate;
    }
}
