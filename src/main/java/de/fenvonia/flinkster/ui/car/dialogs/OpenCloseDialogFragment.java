/*
 * Shows a titleless dialog that lets the user open or close the car of one booking, or cancel.
 * newInstance stores the booking in the arguments, and onCreateView reads it back into bookingInfo
 * before the buttons are looked up and wired. The open and close buttons dismiss the dialog and
 * hand that booking to the parent BookingsFragment, which performs the actual request.
 */
package de.fenvonia.flinkster.ui.car.dialogs;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.BookingsFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;

public class OpenCloseDialogFragment extends DialogFragment {

	public static OpenCloseDialogFragment newInstance(
			BookingInfoType bookingInfo) {

		OpenCloseDialogFragment f = new OpenCloseDialogFragment();
		// Kept in the arguments, so it survives recreation, and passed unchanged to the parent on
		// open or close.
		Bundle args = new Bundle();
		args.putSerializable("booking", bookingInfo);
		f.setArguments(args);
		return f;
	}

	private Button openCar;
	private Button closeCar;
	private Button cancel;
	private Button openLater;
	
	private BookingInfoType bookingInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.open_close_car_dialog,
				container, false);
		// getArguments() holds the booking only when the fragment was made through newInstance. A
		// bare constructor leaves it null and this line throws.
		bookingInfo = (BookingInfoType) getArguments().getSerializable("booking");

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		fetchViews(rootView);

		setupCallbacks(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Looks up the three buttons that setupCallbacks dereferences, so this must run before it.
	 */
	public void fetchViews(View rootView) {
		openCar = (Button) rootView.findViewById(R.id.openclosecar_dialog_opencar);

		closeCar = (Button) rootView.findViewById(R.id.openclosecar_dialog_closecar);
		
		cancel = (Button) rootView.findViewById(R.id.openclosecar_dialog_cancel);
	}


	public void setupCallbacks(View rootView) {

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		openCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the dialog to be shown from a BookingsFragment's child
				// fragment manager.
				getDialog().dismiss();
				
				((BookingsFragment) getParentFragment()).openCar(bookingInfo);
			}
		});

		closeCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
				((BookingsFragment) getParentFragment()).closeCar(bookingInfo);
			}
		});
		
	}

}
