/*
 * Shows a titleless dialog with three buttons after a remote close request for the car fails:
 * retry, call the hotline, or cancel. onCreateView inflates the layout and hides the title. It
 * then runs fetchViews before setupCallbacks, and that order matters because the listeners are
 * attached to the button fields that fetchViews fills. Every button dismisses this dialog first.
 * Retry then asks the parent CloseCarFragment to close the car again, and hotline opens a second
 * confirmation dialog before any call is placed.
 */
package de.fenvonia.flinkster.ui.car.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.ui.car.CloseCarFragment;

/**
 * Fragment shown after failed closing remote request
 *
 */
public class NotClosingDialogFragment extends DialogFragment {

	public static NotClosingDialogFragment newInstance() {

		NotClosingDialogFragment f = new NotClosingDialogFragment();
		return f;
	}

	private Button repeatBtn;
	private Button hotlineBtn;
	private Button cancelBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.not_closing_dialog, container,
				false);

		// Removes the title bar. This must happen before the dialog installs its content view,
		// which DialogFragment does only after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		fetchViews(rootView);

		setupCallbacks();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void fetchViews(View rootView) {
		repeatBtn = (Button) rootView.findViewById(R.id.notclosing_dialog_repeat);

		hotlineBtn = (Button) rootView
				.findViewById(R.id.notclosing_dialog_hotline);

		cancelBtn = (Button) rootView
				.findViewById(R.id.notclosing_dialog_cancel);
	}

	/**
	 * Builds a separate yes/no alert, and only its positive button places the call. The number
	 * comes from string resources and the call goes through the application object's
	 * makePhoneCall. The activity and number are held in final locals so the listener can still
	 * use them after this dialog has been dismissed.
	 */
	private void confirmCallDialog() {
		final FragmentActivity activity = getActivity();
		final String hotline = getString(R.string.car_remote_hotline);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.hotline_title);
		builder.setPositiveButton(R.string.hotline_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FlinksterCoreApplication) activity
								.getApplication()).makePhoneCall(activity,
								hotline);
					}
				});
		// A null listener means "no" simply closes the alert.
		builder.setNegativeButton(R.string.hotline_no, null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void setupCallbacks() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		hotlineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				confirmCallDialog();
			}
		});

		repeatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before retrying. The cast requires this dialog to be shown as a child
				// of a CloseCarFragment, or it fails.
				getDialog().dismiss();
				((CloseCarFragment) getParentFragment()).closeCar();
			}
		});
	}
}
