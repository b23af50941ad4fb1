/*
 * Collects the car PIN and, once four or more digits are entered, hands it to
 * CarRemoteOpenActivity together with the attempt count it was created with. When earlier attempts
 * exist, it shows how many remain out of three. The keyboard is raised shortly after resume and
 * hidden once a PIN is submitted.
 */
package de.fenvonia.flinkster.ui.car;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;

public class EnterPinFragment extends FlinksterBaseFragment {

	// model vars
	private EditText digits;
	private String pin;
	/**
	 * Number of attempts already used. Zero hides the attempts label, and the value is passed back
	 * untouched with the PIN.
	 */
	private int tries = 0;

	public static EnterPinFragment newInstance(int tries) {
		EnterPinFragment f = new EnterPinFragment();
		f.tries = tries;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.enter_pin_fragment, container, false);

		// fetch Views
		digits = (EditText) rootView.findViewById(R.id.enterpin_digits);
		digits.setFocusableInTouchMode(true);

		if (tries > 0) {
			TextView triesView = (TextView) rootView.findViewById(R.id.label_tries);
			triesView.setVisibility(View.VISIBLE);
			String triesText;
			// Remaining attempts are 3 - tries. For example, tries = 2 leaves 1 and uses the
			// singular label, while tries = 1 leaves 2, which is formatted into the plural label.
			if ((3 - tries) == 1)
				triesText = getString(R.string.enterpin_try_label);
			else {
				String triesFormat = getString(R.string.enterpin_tries_label);
				triesText = String.format(triesFormat, 3 - tries);
			}
			triesView.setText(triesText);
		}

		// register callbacks
		setupCallbacks();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Focus and keyboard come 500 ms later, unless the fragment has been detached by then.
		Handler sechandler = new Handler();
		sechandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) return;

				digits.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(digits, InputMethodManager.SHOW_IMPLICIT);

			}
		}, 500);

	}

	private boolean isInputValid(String input) {
		// matches tests the whole string, so any non-digit character rejects it.
		return input.matches("[0-9]*");
	}

	private String updatePIN() {
		String digitString = digits.getText().toString();

		// Returns null until at least four digit characters are present. This means a four-digit
		// PIN is submitted as soon as the fourth digit is typed.
		if (digitString.length() < 4 || !isInputValid(digitString)) {
			digitString = null;
		}
		return digitString;
	}

	public void setupCallbacks() {
		digits.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. pin keeps only the latest valid value or null.
				pin = updatePIN();
				if (pin != null) {
					((CarRemoteOpenActivity) getActivity()).switchToOpenCar(pin, tries);
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(digits.getWindowToken(), 0);
				}
			}
		});

	}

}
