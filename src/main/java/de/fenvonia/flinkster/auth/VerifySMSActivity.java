/*
 * Collects a six-digit SMS code for a password reset across six single-character inputs, sends it
 * with the reset hash, and shows success or an error. onCreate restores the hash from saved state
 * or the starting intent before setupViews wires focus movement, paste spreading and the confirm
 * button. A confirm click joins the inputs into one code, shows a non-cancelable loading dialog,
 * builds a fresh ResponseReceiver and passes it with the request to the HAL3 client. The receiver
 * unregisters itself on its first broadcast, hides the loading dialog and routes to the success
 * dialog, an inline error text or an error dialog, while onDestroy unregisters any receiver still
 * waiting.
 */
package de.fenvonia.flinkster.auth;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordVerifySMSCodeRequest;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordVerifySMSCodeResponse;
import de.fenvonia.flinkster.dialog.ResetPWLoadingDialogFragment;
import de.fenvonia.flinkster.dialog.ResetPWSuccessDialogFragment;
import de.fenvonia.flinkster.error.TwoFactorPasswordResetErrorHandler;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

public class VerifySMSActivity extends BaseActivity {

    /**
     * Holds the six code inputs in display order; the focus watchers and the paste handler find
     * neighbours by index, so this order must match the layout.
     */
    private final List<TextInputEditText> numberInputs = new ArrayList<>(6);
    private Button confirmButton;
    /**
     * Receiver of the outstanding verification request, or null when none is pending; it is
     * cleared when a response arrives or the activity is destroyed.
     */
    private ResponseReceiver verificationReceiver;
    /**
     * Reset session value sent with every code; it survives recreation under the key
     * "smsVerification.hash".
     */
    private String hash;

    @Inject HAL3Client hal3Client;
    private TextView errorView;
    private DialogFragment loadingDialog;
    @Inject AnalyticManager analyticManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApp.getAppComponent().inject(this);

        // Saved state takes precedence so a recreated activity keeps its hash; a fresh start
        // relies on the intent carrying extras with the same key.
        if (savedInstanceState != null) {
            hash = savedInstanceState.getString("smsVerification.hash");
        } else {
            hash = getIntent().getExtras().getString("smsVerification.hash");
        }
        setContentView(R.layout.activity_verify_sms_code);
        getSupportActionBar().setTitle(R.string.reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("smsVerification.hash", hash);
    }

    @Override
    protected void onDestroy() {
        // Unregisters a receiver whose response has not arrived yet, so a late broadcast does not
        // reach this destroyed activity.
        if (verificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
            verificationReceiver = null;
        }
        super.onDestroy();
    }

    private void setupViews() {
        // Added by position 0 to 5 so that list index i holds the (i+1)-th digit of the code.
        numberInputs.add(0, (TextInputEditText) findViewById(R.id.verify_code_1));
        numberInputs.add(1, (TextInputEditText) findViewById(R.id.verify_code_2));
        numberInputs.add(2, (TextInputEditText) findViewById(R.id.verify_code_3));
        numberInputs.add(3, (TextInputEditText) findViewById(R.id.verify_code_4));
        numberInputs.add(4, (TextInputEditText) findViewById(R.id.verify_code_5));
        numberInputs.add(5, (TextInputEditText) findViewById(R.id.verify_code_6));

        errorView = (TextView) findViewById(R.id.inline_error);

        confirmButton = (Button) findViewById(R.id.confirm_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the inputs in order, e.g. inputs 1,2,3,4,5,6 give "123456"; empty inputs
                // add nothing, and the watchers keep the button enabled only while verifyCode
                // accepts the joined code.
                StringBuilder inputBuilder = new StringBuilder();
                for (TextInputEditText input : numberInputs) {
                    inputBuilder.append(input.getText());
                }
                String code = inputBuilder.toString();
                // Hides an inline error from an earlier attempt before the new request starts.
                errorView.setVisibility(View.GONE);

                showLoadingDialog();
                ResetPasswordVerifySMSCodeRequest resetPasswordVerifySMSCodeRequest = new ResetPasswordVerifySMSCodeRequest(hash, code);
                // A new receiver is made per request; createVerificationReceiver unregisters the
                // previous one first.
                createVerificationReceiver();
                hal3Client.resetPasswordVerifySMSCode(resetPasswordVerifySMSCodeRequest, verificationReceiver);
            }
        });

        for (int i = 0; i < numberInputs.size(); i++) {
            final TextInputEditText editText = numberInputs.get(i);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-checks the whole code after every edit in any of the inputs.
                    confirmButton.setEnabled(verifyCode());

                    // An emptied input moves focus back to its predecessor with the cursor at the
                    // end of its text; the first input has no predecessor, so focus stays there.
                    if (s.toString().isEmpty()) {
                        // on pressing backspace
                        if (editText != numberInputs.get(0)) {
                            int currentIndex = numberInputs.indexOf(editText);
                            TextInputEditText previousInput = numberInputs.get(currentIndex - 1);
                            previousInput.requestFocus();
                            previousInput.setSelection(previousInput.getText().length());
                        }
                    } else {
                        // A filled input moves focus forward, and from the last input to the
                        // confirm button; text set by the paste handler triggers this too.
                        if (editText == numberInputs.get(numberInputs.size() - 1)) {
                            confirmButton.requestFocus();
                        } else {
                            numberInputs.get(numberInputs.indexOf(editText) + 1).requestFocus();
                        }
                    }
                }
            });

            // custom paste handling that spreads the pasted digits over the inputs from this one on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Custom insertion action modes exist from Android M on, so older devices keep the
                // default paste behaviour.
                final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Captured so each callback knows at which input a paste starts.
                final int currentIndex = i;
                numberInputs.get(i).setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        // Returning true keeps the action mode and its menu shown.
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                        if (menuItem.getItemId() == android.R.id.paste) {
                            // Reads the first item of the current primary clip, converted to a
                            // string.
                            String pasteData = String.valueOf(clipboardManager.getPrimaryClip().getItemAt(0).getText());
                            // Only all-digit text is spread: pasting "4821" into the third input
                            // sets inputs 3 to 6 to 4, 8, 2 and 1; digits past the last input are
                            // dropped, and non-digit text changes nothing but the paste is still
                            // consumed.
                            if (pasteData.matches("[0-9]+")) {
                                for (int j = 0; j < pasteData.length() && currentIndex + j < numberInputs.size(); j++) {
                                    numberInputs.get(currentIndex + j).setText(String.valueOf(pasteData.charAt(j)));
                                }
                            }
                            return true;
                        }
                        // Any other menu item is left to its default handling.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {

                    }
                });
            }
        }
    }

    /**
     * Dismisses allowing state loss, so a response that arrives after the state was saved still
     * closes the dialog.
     */
    private void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * True only when the joined inputs are exactly six digits; "12345" or "12a456" give false.
     */
    private boolean verifyCode() {
        StringBuilder inputBuilder = new StringBuilder();
        for (TextInputEditText input : numberInputs) {
            inputBuilder.append(input.getText());
        }
        String code = inputBuilder.toString();
        return code.matches("^\\d{6}$");
    }

    private void createVerificationReceiver() {
        // Drops the previous receiver so a response to an earlier request is not handled after a
        // new one starts.
        if (verificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
        }
        verificationReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first broadcast, so each receiver handles one response only.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                verificationReceiver = null;
                // A succeeded request can still report an unverified code, which goes to
                // handleError with a new, empty HAL3Error.
                if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                    ResetPasswordVerifySMSCodeResponse verifySMSCodeResponse = (ResetPasswordVerifySMSCodeResponse) intent.getSerializableExtra("RESULT");
                    if (verifySMSCodeResponse.isCodeVerified()) {
                        hideProgress();
                        showSuccessDialog();
                    } else {
                        hideProgress();
                        handleError(new HAL3Error());
                    }
                } else {
                    hideProgress();
                    HAL3Error error = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
                    // The handler either asks for a dialog with string-resource title and message
                    // or hands the error back; codes 9003 and 9006 then become inline messages
                    // under the inputs, and any other code goes to the intent-based handleError.
                    TwoFactorPasswordResetErrorHandler.INSTANCE.handleError(
                            error,
                            (title, message) -> {
                                handleErrorAsDialog(getString(title), getString(message));
                                return Unit.INSTANCE;
                            },
                            e -> {
                                switch (e.getErrorCode()) {
                                    case 9003:
                                        showInlineError(R.string.two_factor_pw_reset_9003_message);
                                        break;
                                    case 9006:
                                        showInlineError(R.string.two_factor_pw_reset_9006_message);
                                        break;
                                    default:
                                        handleError(intent);
                                        break;
                                }
                                return Unit.INSTANCE;
                            }
                    );
                }
            }
        };
    }

    /**
     * Shows a string-resource message in the inline error view; the next confirm click hides it
     * again.
     */
    private void showInlineError(@StringRes int messageRef) {
        errorView.setText(messageRef);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog() {
        // Non-cancelable, so it stays up until hideProgress dismisses it when the response
        // arrives.
        loadingDialog = new ResetPWLoadingDialogFragment();
        loadingDialog.setCancelable(false);
        ExtensionUtilsKt.showAllowingStateLoss(loadingDialog, getSupportFragmentManager(), "resetPasswordLoadingDialog");
    }

    private void showSuccessDialog() {
        DialogFragment successDialog = new ResetPWSuccessDialogFragment();
        ExtensionUtilsKt.showAllowingStateLoss(successDialog, getSupportFragmentManager(), "resetPasswordSuccessDialog");
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }
}
