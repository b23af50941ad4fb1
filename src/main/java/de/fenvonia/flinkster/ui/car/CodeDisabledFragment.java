/*
 * Shown when PIN entry is no longer possible. It offers a hotline button. A tap opens a
 * confirmation dialog, and only the positive choice asks the application to place a call to the
 * hotline number from string resources.
 */
package de.fenvonia.flinkster.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;

public class CodeDisabledFragment extends FlinksterBaseFragment {

	private View rootView;
	private ImageButton hotlineBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.code_disabled_fragment, container, false);
		hotlineBtn = (ImageButton) rootView.findViewById(R.id.button_hotline);
		setupCallbacks();

		return rootView;
	}

	private void confirmCallDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.hotline_title);
		// The activity is looked up when the button is pressed, not when the dialog is built. The
		// application object must be a FlinksterCoreApplication.
		builder.setPositiveButton(R.string.hotline_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				FlinksterCoreApplication app = (FlinksterCoreApplication) getActivity().getApplication();
				app.makePhoneCall(getActivity(), getString(R.string.car_remote_hotline));
			}
		});
		// With a null listener, the negative button only dismisses the dialog.
		builder.setNegativeButton(R.string.hotline_no, null);
		builder.create().show();
	}

	public void setupCallbacks() {

		hotlineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmCallDialog();
			}
		});
	}

}
