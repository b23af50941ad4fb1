/*
 * Shows the steps for remotely locking a booked car: a hint screen first, then a screen that sends
 * the lock request. The booking is read once from the launching intent, and the fragments fetch it
 * back through getBookingInfo. switchToState tracks the current step and swaps the fragment and
 * action bar title together.
 */
package de.fenvonia.flinkster.ui.car;

import android.os.Bundle;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;

public class CarRemoteCloseActivity extends FlinksterBaseActivity {

	/**
	 * Only two steps: CloseHint is the entry screen, and Closing is reached from the hint's button
	 * through switchToCloseCar.
	 */
	private enum UIStateClose {
		CloseHint, Closing;
	}

	private UIStateClose currentState;
	private BookingInfoType bookingInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_remote);

		// Passed in as a serializable intent extra under "booking". The activity holds the only
		// copy that CloseCarFragment reads.
		bookingInfo = (BookingInfoType) getIntent().getSerializableExtra("booking");

		switchToState(UIStateClose.CloseHint);

	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}

	public void switchToBooking() {
		finish();
	}

	@Override
	public void onBackPressed() {

		// currentState is always set in onCreate before a back press can happen. From Closing,
		// back returns to the hint instead of leaving the activity.
		switch (currentState) {
		case CloseHint:
			super.onBackPressed();
			break;
		case Closing:
			switchToState(UIStateClose.CloseHint);
			break;
		default:
		}

	}

	public BookingInfoType getBookingInfo() {
		return bookingInfo;
	}

	private void switchToState(final UIStateClose state) {
		FlinksterBaseFragment newFragment = null;

		currentState = state;
		int titleId = 0;

		switch (state) {
		case CloseHint:
			newFragment = new CloseCarHintFragment();
			titleId = R.string.closecar_title_close;
			break;
		case Closing:
			newFragment = CloseCarFragment.newInstance(bookingInfo);
			titleId = R.string.closecar_title_closing;
			break;
		default:
		}
		// replace drops whichever fragment is in the container, so the steps never stack.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
		getSupportActionBar().setTitle(titleId);
	}

	public void switchToCloseCar() {
		switchToState(UIStateClose.Closing);
	}

}
