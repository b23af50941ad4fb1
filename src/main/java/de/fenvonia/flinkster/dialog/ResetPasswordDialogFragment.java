/*
 * Collects a customer id and an email, checks them locally, and sends a two-factor password reset
 * request through the injected HAL3 client while a spinner replaces the form. The positive
 * button's click handling is replaced once the dialog is shown, so a failed check or a pending
 * request leaves the dialog open. Each request gets a fresh one-shot response receiver. If the
 * reply says an SMS was sent, it opens SMS code verification with the returned hash. Otherwise it
 * restores the form and shows an error dialog. The receiver is unregistered when it fires, when a
 * new one replaces it, and when the view is destroyed.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordTwoFactorRequest;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordTwoFactorResponse;
import de.fenvonia.flinkster.error.TwoFactorPasswordResetErrorHandler;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import kotlin.Unit;

public class ResetPasswordDialogFragment extends BaseDialogFragment {
	private String customerIdText;
	private String mailText;

	private AlertDialog resetDialog;

	private LinearLayout spinner;

	private EditText customerId;
	private EditText mail;
	private View customView;
	private Button okButton;
	private ResponseReceiver resetPasswordReceiver;
    private TextInputLayout customerIdLayout;
    private TextInputLayout mailLayout;
    /**
     * Package-private so the members injector in this package can assign it; the constructor below
     * fills it before any click can use it.
     */
    HAL3Client hal3Client;

    /**
     * Injection runs at construction, so hal3Client is set before onCreateDialog or any click
     * handler needs it.
     */
    public ResetPasswordDialogFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    @Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		customView = inflater.inflate(R.layout.forgot_password_popup, null, false);

		final AlertDialog.Builder builder = getDialogBuilder(getActivity());

		builder.setView(customView).setTitle(R.string.reset_password_title)
				.setPositiveButton(R.string.reset_password, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Will be overwritten
					}
				})
				.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		resetDialog = builder.create();

		//Override onShowListener, to prevent dismiss of dialog
		resetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// These lookups wait for onShow because the positive button can only be fetched
				// from the AlertDialog after it is shown.
				spinner = customView.findViewById(R.id.forgot_password_loading_spinner);
				customerIdLayout = customView.findViewById(R.id.customer_id_layout);
				mailLayout = customView.findViewById(R.id.mail_layout);

				okButton = resetDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new SynchronizedOnClickListener() {
					@Override
					public void click(@NonNull View v) {
						// validate also copies the field texts into customerIdText and mailText,
						// which the request below reads.
						if (validate()) {
							showProgress();
							final ResetPasswordTwoFactorRequest request = new
									ResetPasswordTwoFactorRequest(customerIdText, mailText);
							// Dropping any earlier receiver first keeps at most one pending reply
							// handler alive per dialog.
							createResetPasswordReceiver();
							hal3Client.resetPasswordTwoFactor(request, resetPasswordReceiver);
						}
					}
				});
			}
		});

		customerId = customView.findViewById(R.id.customer_id_text);
		mail = customView.findViewById(R.id.mail_text);


		return resetDialog;
	}

	/**
	 * Hiding the inputs and button and blocking cancel keeps the user from editing, resubmitting,
	 * or closing the dialog while a request is in flight.
	 */
	private void showProgress() {
	    customerIdLayout.setVisibility(View.GONE);
	    mailLayout.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.GONE);

		resetDialog.setCancelable(false);
	}

	/**
	 * Exact inverse of showProgress, used on every failure path so the user can correct the input
	 * and retry.
	 */
	private void hideProgress() {
		spinner.setVisibility(View.GONE);
        customerIdLayout.setVisibility(View.VISIBLE);
		mailLayout.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);

		resetDialog.setCancelable(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering here stops a late reply from touching views and dialogs of a destroyed
		// fragment.
		if (resetPasswordReceiver != null) {
			LocalBroadcastManager.getInstance(getContext())
					.unregisterReceiver(resetPasswordReceiver);
			resetPasswordReceiver = null;
		}
	}

	private boolean validate() {
        customerIdText = customerId.getText().toString();
		mailText = mail.getText().toString();

		TextInputLayout cidLayout = customView.findViewById(R.id.customer_id_layout);
		TextInputLayout mailLayout = customView.findViewById(R.id.mail_layout);

		cidLayout.setErrorEnabled(false);
		mailLayout.setErrorEnabled(false);
		cidLayout.setError(null);
		mailLayout.setError(null);

        boolean isValid = false;

        //Test everything not empty
        if (this.customerIdText.equals("")) {        	
        	cidLayout.setErrorEnabled(true);
			cidLayout.setError(getString(R.string.empty_field));
        } else {
        	isValid = true;
        }

		if (this.mailText.equals("")) {
			mailLayout.setErrorEnabled(true);
			mailLayout.setError(getString(R.string.empty_field));
			isValid = false;
		} else if (!validateFields(this.mailText)) {
			mailLayout.setErrorEnabled(true);
			mailLayout.setError(getString(R.string.invalid_field));
			isValid = false;
		}

        if (isValid) {
            return true;
        } else {
            return false;
        }
	}

	private boolean validateFields(String mailText2) {
		return fieldIsEmail(mailText2);
	}

	private boolean fieldIsEmail(String mailText) {
		return mailText.matches(".+@.+\\..+");
	}

	/**
	 * Opens a separate dialog on top of the form, which stays open behind it.
	 */
	private void showFailureReset() {
		getDialogBuilder(getActivity()).setTitle(R.string.create_pin_dialog_error_title)
				.setMessage(R.string.response_failure_text)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void createResetPasswordReceiver() {
		if (this.resetPasswordReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(resetPasswordReceiver);
		}

		this.resetPasswordReceiver = new ResponseReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering at once makes the receiver handle exactly one reply; clearing the
				// field stops onDestroyView from unregistering it again.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				resetPasswordReceiver = null;

				if (intent.getBooleanExtra(
						"REQUEST_SUCCEEDED", false)) {
					final ResetPasswordTwoFactorResponse tfResponse =
							(ResetPasswordTwoFactorResponse) intent.getSerializableExtra("RESULT");

					// Only this branch leaves the form: the dialog closes and the hash from the
					// response goes to the SMS verification screen.
					if (tfResponse.isSmsSent()) {
					    resetDialog.dismiss();
						IntentStarter.startVerifySMSCodeActivity(getActivity(), tfResponse.getHash());
                    } else {
					    hideProgress();
                        showFailureReset();
                    }
				} else {
					hideProgress();
					// The handler picks one of two callbacks: a title/message pair shown as a
					// dialog, or the generic intent-based handling. Each lambda returns
					// Unit.INSTANCE to satisfy the Kotlin function types.
					TwoFactorPasswordResetErrorHandler.INSTANCE.handleError(
					        (HAL3Error) intent.getSerializableExtra("RESULT_ERROR"),
							(titleRes, messageRes) -> {
								handleErrorAsDialog(getString(titleRes), getString(messageRes));
								return Unit.INSTANCE;
							},
							error -> {
								handleError(intent);
								return Unit.INSTANCE;
							}
					);
				}
			}
		};
	}
}
