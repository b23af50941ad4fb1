/*
 * Shows a titleless dialog after a remote open request for the car fails, offering retry, hotline
 * or cancel. onCreateView inflates the layout and removes the title. It then calls fetchViews,
 * whose button fields setupCallbacks needs, so fetchViews has to run first. Each button dismisses
 * the dialog before acting. Retry calls openCar on the parent OpenCarFragment, and hotline shows a
 * yes/no confirmation that places the phone call only on yes.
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
import de.fenvonia.flinkster.ui.car.OpenCarFragment;

/**
 * Fragment shown after failed opening remote request
 */
public class NotOpeningDialogFragment extends DialogFragment {

	public static NotOpeningDialogFragment newInstance() {

		NotOpeningDialogFragment f = new NotOpeningDialogFragment();
		return f;
	}

	private Button repeatBtn;
	private Button hotlineBtn;
	private Button cancelBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.not_opening_dialog, container, false);

		// The title feature has to be requested before DialogFragment sets the content view, which
		// happens after this method returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		fetchViews(rootView);

		setupCallbacks(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void fetchViews(View rootView) {
		repeatBtn = (Button) rootView.findViewById(R.id.notopening_dialog_repeat);

		hotlineBtn = (Button) rootView
				.findViewById(R.id.notopening_dialog_hotline);

		cancelBtn = (Button) rootView
				.findViewById(R.id.notopening_dialog_cancel);
	}

	/**
	 * Asks for confirmation before dialling the hotline number from string resources, using the
	 * application object's makePhoneCall. The activity is captured up front because this fragment
	 * is already dismissed when the user answers.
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
		// With no listener, "no" only closes the alert.
		builder.setNegativeButton(R.string.hotline_no, null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void setupCallbacks(View rootView) {

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		repeatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent must be an OpenCarFragment, otherwise the cast fails. The retry
				// repeats the whole open request.
				getDialog().dismiss();
				((OpenCarFragment) getParentFragment()).openCar();
			}
		});

		hotlineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				confirmCallDialog();
			}
		});

	}

}
