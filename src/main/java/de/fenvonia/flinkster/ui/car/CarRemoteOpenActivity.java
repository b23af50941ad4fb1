/*
 * Drives remote unlocking of a booked car. It shows an open-hint, PIN entry, opening, open-later
 * or code-disabled screen in the single container. onCreate picks the first screen from the
 * booking start time and the app's hint setting. After that, the fragments call back into
 * switchToEnterPin, switchToOpenCar and switchToDisabled to move between screens. Only
 * switchToState and switchToEnterPin record currentState, and onBackPressed reads that value to
 * decide whether back leaves the activity or steps to an earlier screen.
 */
package de.fenvonia.flinkster.ui.car;

import android.os.Bundle;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;

import java.util.Calendar;

public class CarRemoteOpenActivity extends FlinksterBaseActivity {

	private enum UIStateOpen {
		OpenHint, Pin, Opening, OpenLater, CodeDisabled;
	}

	private UIStateOpen currentState;
	private BookingInfoType bookingInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_remote);

		bookingInfo = (BookingInfoType) getIntent().getSerializableExtra("booking");

		// The PIN step is reached directly when the app reports that the open hint should not be
		// shown.
		if (canOpenNow()) {
			if (getFlinksterApplication().showOpenCarHint()) {
				switchToState(UIStateOpen.OpenHint);
			} else {
				switchToEnterPin(0);
			}
		} else {
			switchToState(UIStateOpen.OpenLater);
		}

	}

	private boolean canOpenNow() {
		// Example: a booking that begins in 10 minutes gives dur = 600000, which is more than
		// 300000, so the open-later screen is shown. A booking that has already begun gives a
		// negative dur, so it can be opened now.
		long dur = bookingInfo.begin.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		return dur <= 5 * 60 * 1000; // booking begins within 5 minutes or has already begun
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

		switch (currentState) {
		case OpenHint:
			super.onBackPressed();
			break;
		case OpenLater:
			super.onBackPressed();
			break;
		case Opening:
			switchToState(UIStateOpen.Pin);
			break;
		// Back from PIN entry returns to the hint only when that hint would have been shown at the
		// start. Otherwise it leaves the activity.
		case Pin:
			if (getFlinksterApplication().showOpenCarHint())
				switchToState(UIStateOpen.OpenHint);
			else
				super.onBackPressed();
			break;
		case CodeDisabled:
			super.onBackPressed();
			break;
		default:
			break;
		}

	}

	public BookingInfoType getBookingInfo() {
		return bookingInfo;
	}

	/**
	 * Only OpenHint, OpenLater and CodeDisabled build a fragment here. Pin and Opening are logged
	 * and return before the transaction, so they only update currentState.
	 */
	private void switchToState(final UIStateOpen state) {
		FlinksterBaseFragment newFragment = null;
		currentState = state;
		int titleId = 0;

		switch (state) {
		case OpenHint:
			newFragment = new OpenCarHintFragment();
			titleId = R.string.opencar_title_open;
			break;
		case OpenLater:
			newFragment = OpenLaterFragment.newInstance(bookingInfo);
			titleId = R.string.opencar_title_open;
			break;
		case Pin:
		case Opening:
		default:
			TraceLog.Log("uncovered case in car open");
			return;
		case CodeDisabled:
			newFragment = new CodeDisabledFragment();
			titleId = R.string.opencar_title_pin;
			break;
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
		getSupportActionBar().setTitle(titleId);
	}

	void switchToDisabled() {
		switchToState(UIStateOpen.CodeDisabled);
	}

	/**
	 * tries is passed on to the PIN fragment so that it can show the remaining attempts. The
	 * fragment later hands it back unchanged through switchToOpenCar.
	 */
	void switchToEnterPin(int tries) {
		currentState = UIStateOpen.Pin;
		final EnterPinFragment newFragment = EnterPinFragment.newInstance(tries);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
		getSupportActionBar().setTitle(R.string.opencar_title_pin);
	}

	/**
	 * currentState is not touched here, so the back handling still sees the value from the PIN
	 * step.
	 */
	public void switchToOpenCar(String pin, int tries) {

		final OpenCarFragment newFragment = OpenCarFragment.newInstance(bookingInfo, pin, tries);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
		getSupportActionBar().setTitle(R.string.opencar_title_open);

	}

}
