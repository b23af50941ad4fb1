/*
 * Unlocks the booked car with the entered pin while a 15-second progress bar runs, then reacts to
 * the server's answer. onActivityCreated takes the booking from the hosting CarRemoteOpenActivity
 * and calls openCar. openCar starts the bar, hides the not-opening button and sends an
 * UnlockVehicleRequest together with a freshly built receiver. When the bar's animation ends, the
 * not-opening button reappears and opens a help dialog. The receiver counts wrong-pin answers in
 * tries and sends the activity back to pin entry or to the disabled screen, while the ok button
 * leads to the booking screen.
 */
package de.fenvonia.flinkster.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal3.HAL3Client;
import de.fenvonia.flinkster.lib.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.lib.api.hal3.requests.UnlockVehicleRequest;
import de.fenvonia.flinkster.lib.api.hal3.responses.UnlockVehicleResponse;
import de.fenvonia.flinkster.ui.car.dialogs.NotOpeningDialogFragment;

/**
 * Fragment Klasse für Entsperrung des Autos, mit Pin
 */
public class OpenCarFragment extends FlinksterBaseFragment  {
	/**
	 * The value set by newInstance is overwritten in onActivityCreated with the activity's booking
	 * before openCar reads it.
	 */
	private BookingInfoType bookingInfo;
	private String pin;
	/**
	 * Failed pin attempts so far, given to newInstance and raised by one on each answer with error
	 * code 3002.
	 */
	private int tries;

	private View progressBar;
	private Button okBtn;
	private Button notOpeningBtn;

	private BroadcastReceiver openCarReceiver;

	public static OpenCarFragment newInstance(BookingInfoType booking, String pin, int tries) {
		OpenCarFragment ocf = new OpenCarFragment();
		ocf.bookingInfo = booking;
		ocf.pin = pin;
		ocf.tries = tries;
		return ocf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.open_car_fragment, container, false);
		fetchViews(rootView);
		setupCallbacks();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bookingInfo = ((CarRemoteOpenActivity)getActivity()).getBookingInfo();
		openCar();
	}

	@Override
	public void onDestroy() {
		// Drops a receiver still waiting for an unlock answer, so it is not called after the
		// fragment is gone.
		if (this.openCarReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.openCarReceiver);
			this.openCarReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Can run again on the same fragment; each call restarts the bar animation and replaces any
	 * earlier receiver through createOpenCarReceiver.
	 */
	public void openCar() {
		// starte Fortschrittsbalken
		this.startProgressBar();
		// verberge Nicht offnendialog wahrend dem antrieren
		this.notOpeningBtn.setVisibility(View.INVISIBLE);
		// Entsperre das Auto
		HAL3Client.EnsureCurrent(getActivity()).unlockVehicle(new UnlockVehicleRequest(this.bookingInfo.uid, pin), this.createOpenCarReceiver());
	}
	
	private void fetchViews(View v) {
		this.progressBar = v.findViewById(R.id.progressBar);
		this.okBtn = (Button) v.findViewById(R.id.openCarOkBtn);
		this.notOpeningBtn = (Button) v.findViewById(R.id.opencat_notopening);
	}
	
	private void setupCallbacks() {
		this.okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CarRemoteOpenActivity)getActivity()).switchToBooking();
			}
		});

		this.notOpeningBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotOpeningDialog();
			}
		});
	}
	
	private void showNotOpeningDialog() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		NotOpeningDialogFragment nod = NotOpeningDialogFragment.newInstance();
		nod.show(ft, "notopeningdialog");
	}

	private void startProgressBar() {
		// dies schaltet den Btn frei
		ResizeAnimation a = new ResizeAnimation(this.progressBar, 0, this.progressBar.getLayoutParams().width, true);
		// The 15000 ms duration is how long the user waits before the not-opening button is
		// offered.
		a.setDuration(15000);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				notOpeningBtn.setVisibility(View.VISIBLE);
			}
		});
		this.progressBar.startAnimation(a);

	}
	
	private BroadcastReceiver createOpenCarReceiver() {
		// An earlier receiver is unregistered first, so at most one unlock answer is handled at a
		// time.
		if (this.openCarReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
			.unregisterReceiver(this.openCarReceiver);
			this.openCarReceiver = null;
		}
		this.openCarReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing RESULT_CODE reads as -1 and takes the default branch, which only logs.
				int result = intent.getIntExtra("RESULT_CODE", -1);
				TraceLog.Log("hal","lock result code " + result);
				switch (result) {
				case 0:
					long requestId = intent.getLongExtra("REQUEST_ID", -1);
					TraceLog.Log("hal","request id " + requestId);
					HAL3Client clnt = HAL3Client.EnsureCurrent(getActivity());
					UnlockVehicleResponse resp = (UnlockVehicleResponse)clnt.retrieveResult(requestId);
					if (resp != null) {
						if (resp.hasError()) {
							HAL3Error err = resp.getError();
							// Only error code 3002 counts as a failed attempt; any other error, a
							// null response or an unlock without error leaves this screen as it
							// is.
							if (err.getErrorCode() == 3002) {
								tries++;
								// Example: tries arrives as 1, becomes 2 and the pin screen is
								// shown with 2; arriving as 2 it becomes 3 and the activity
								// switches to the disabled screen.
								if (tries == 3) {
									((CarRemoteOpenActivity)getActivity()).switchToDisabled();
								} else {
									((CarRemoteOpenActivity)getActivity()).switchToEnterPin(tries);
								}
							}
						}
					}
					break;
				default:
					TraceLog.Log("error");
					break;
				}
				// The receiver unregisters itself after any result, so it handles one broadcast
				// only.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
			}		
		};
		return this.openCarReceiver;
	}
}
