/*
 * Shows a dialog where a voucher code is typed and redeemed against the server. Pressing OK
 * switches the view to a spinner, locks the dialog and sends the code for the current account,
 * with a ResponseReceiver attached to the request. The receiver handles a single response. On
 * success it shows a snackbar and closes the dialog; on failure it shows an error view whose
 * button leads back to input. The fields hold views and buttons that are shared across these
 * steps, so onShow must have run before codeEntered or showError use the buttons.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.SimpleResponse;
import de.fenvonia.flinkster.api.hal3.requests.RedeemVoucherCodeRequest;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.FormattingUtils;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

public class RedeemCouponDialogFragment extends BaseDialogFragment {

	private AlertDialog redeemDialog;
	private TextView couponTitle;
	private EditText couponInput;
	private TextInputLayout couponInputLayout;
	private LinearLayout entryCouponLoadingSpinner, couponErrorLayout;
	private TextView couponErrorText;
	private Button negativeButton;
	private Button positiveButton;
	/**
	 * Holds the last submitted code. It is written in codeEntered and put back into the field
	 * whenever onCreateDialog rebuilds the view.
	 */
	private String couponInputString = "";
	/**
	 * Holds at most one receiver, for the pending request. It is replaced on each submit and set
	 * to null when a response arrives or the fragment is destroyed.
	 */
	private ResponseReceiver redeemCouponReceiver;

	@Inject
	HAL3Client hal3Client;
	@Inject
	AccountManager accountManager;

	public RedeemCouponDialogFragment() {
		// Injection happens in the constructor, so hal3Client and accountManager are set before
		// any dialog callback can run.
		BaseApp.getAppComponent().inject(this);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = getDialogBuilder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_entry_coupon, null, false);
		couponTitle = ((TextView) view.findViewById(R.id.coupon_title));
		couponInput = ((EditText) view.findViewById(R.id.coupon_input));
		couponInputLayout = ((TextInputLayout) view.findViewById(R.id.coupon_input_layout));
		entryCouponLoadingSpinner = ((LinearLayout) view.findViewById(R.id.entry_coupon_loading_spinner));
		couponErrorLayout = ((LinearLayout) view.findViewById(R.id.coupon_error_layout));
		couponErrorText = ((TextView) view.findViewById(R.id.coupon_error_text));

		couponInput.setText(couponInputString);

		// These empty listeners only make AlertDialog create the buttons; the positive button's
		// real behavior is installed in onShow.
		builder.setView(view)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		redeemDialog = builder.create();
		// Replacing the positive button's View.OnClickListener after show bypasses AlertDialog's
		// automatic dismiss, so the dialog stays open while the request runs. The negative button
		// keeps its builder listener and still just closes the dialog.
		redeemDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				positiveButton = redeemDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				negativeButton = redeemDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				positiveButton.setOnClickListener(inputOkListener);
			}
		});

		couponInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard to show whenever the code field gains focus.
					redeemDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					showKeyboard();
				}
			}
		});

			return redeemDialog;
	}

	private View.OnClickListener inputOkListener = new SynchronizedOnClickListener() {

		@Override
		public void click(@NonNull View v) {
			codeEntered();
			redeemDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			hideKeyboard();
		}
	};

	/**
	 * The view is switched to loading and made non-cancelable before the request is sent, so the
	 * code cannot be sent twice and the dialog cannot be closed mid-request. The receiver must
	 * exist before it is passed to sendRedeemVoucherCode.
	 */
	private void codeEntered() {
		couponInputLayout.setVisibility(View.GONE);
		entryCouponLoadingSpinner.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		redeemDialog.setCancelable(false);
		createRedeemCouponReceiver();
		couponInputString = couponInput.getText().toString();
		final Account account = accountManager.getCurrent();
		hal3Client.sendRedeemVoucherCode(new RedeemVoucherCodeRequest(couponInputString), redeemCouponReceiver, account);
	}

	/**
	 * In the error state only the positive button is visible. Tapping it restores the title, the
	 * input field, both buttons and cancelability, and reinstalls inputOkListener, so the next OK
	 * submits again.
	 */
	private void showError(String errorMsg) {
		couponTitle.setText(R.string.fail_coupon);
		couponErrorText.setText(errorMsg);
		entryCouponLoadingSpinner.setVisibility(View.GONE);
		couponInputLayout.setVisibility(View.GONE);
		couponErrorLayout.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.GONE);
		positiveButton.setOnClickListener(new SynchronizedOnClickListener() {

			@Override
			public void click(@NonNull View v) {
				couponTitle.setText(R.string.coupon_title);
				positiveButton.setOnClickListener(inputOkListener);
				couponErrorLayout.setVisibility(View.INVISIBLE);
				couponInputLayout.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
				redeemDialog.setCancelable(true);
			}
		});
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)
			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(couponInput, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)
			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(couponInput.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		// A receiver still waiting is unregistered here so that a late response no longer reaches
		// this fragment after it is destroyed.
		if (redeemCouponReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(redeemCouponReceiver);
			redeemCouponReceiver = null;
		}
		super.onDestroy();
	}

	private void createRedeemCouponReceiver() {

		// Any previous receiver is unregistered before the replacement is made, leaving only the
		// newest submission's receiver.
		if (redeemCouponReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(redeemCouponReceiver);
		}

		redeemCouponReceiver = new ResponseReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself and clears the field on its first broadcast, so
				// it handles exactly one response.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				redeemCouponReceiver = null;
				// There are three outcomes: a successful request whose SimpleResponse reports
				// success closes the dialog with a snackbar; a successful request that does not
				// report success shows fail_coupon; a failed request shows text built from its
				// HAL3Error, with R.string.error_request also passed to the formatter.
				if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
					SimpleResponse result = (SimpleResponse) intent.getSerializableExtra("RESULT");
					if (result.isSuccess()) {
						SnackbarManager.showMultiLinesBar(getView(), getString(R.string.success_coupon), 0);
						RedeemCouponDialogFragment.this.dismiss();
					} else {
						showError(getString(R.string.fail_coupon));
					}
				} else {
					HAL3Error error = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
					showError(FormattingUtils.buildHALErrorString(context, error, R.string.error_request));
				}
			}
		};
	}
}
