/*
 * Sends the lock request for the booking as soon as the fragment's activity exists, and shows a
 * timed progress bar meanwhile. When the 15-second bar animation ends, a "not closing" button
 * appears that opens a help dialog. The OK button returns control to CarRemoteCloseActivity, which
 * finishes.
 */
package de.fenvonia.flinkster.ui.car;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal3.HAL3Client;
import de.fenvonia.flinkster.lib.api.hal3.requests.LockVehicleRequest;
import de.fenvonia.flinkster.ui.car.dialogs.NotClosingDialogFragment;

public class CloseCarFragment extends FlinksterBaseFragment {

	Button notClosingBtn;
	View progressBar;
	TextView closeLabel;
	Button okBtn;
	TextView closeText;

	/**
	 * Set by newInstance, but replaced from the hosting activity in onActivityCreated before
	 * closeCar uses it.
	 */
	private BookingInfoType bookingInfo;

	public static CloseCarFragment newInstance(BookingInfoType bookingInfo) {
		CloseCarFragment f = new CloseCarFragment();
		f.bookingInfo = bookingInfo;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.close_car_fragment, container, false);
		fetchViews(rootView);
		setupCallbacks();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reading the booking from the activity gives it a value even when the fragment was not
		// built through newInstance.
		bookingInfo = ((CarRemoteCloseActivity) getActivity()).getBookingInfo();

		// The request goes out in onActivityCreated, after onCreateView has bound the views that
		// closeCar and startProgressBar touch.
		closeCar();
	}

	private void fetchViews(View rootView) {
		notClosingBtn = (Button) rootView.findViewById(R.id.opencat_notopening);
		progressBar = rootView.findViewById(R.id.progressBar);
		closeLabel = (TextView) rootView.findViewById(R.id.openCarLabel);
		okBtn = (Button) rootView.findViewById(R.id.openCarOkBtn);
		closeText = (TextView) rootView.findViewById(R.id.openCarText);
	}

	private void setupCallbacks() {
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CarRemoteCloseActivity) getActivity()).switchToBooking();

			}
		});

		notClosingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotClosingDialog();
			}
		});
	}

	/**
	 * The help button is hidden again while the bar runs, so it only shows once the animation
	 * listener fires. lockVehicle is given only the booking uid.
	 */
	public void closeCar() {
		startProgressBar();
		notClosingBtn.setVisibility(View.INVISIBLE);
		HAL3Client.EnsureCurrent(getActivity()).lockVehicle(new LockVehicleRequest(bookingInfo.uid));
	}

	/**
	 * Hosted by the child fragment manager, so the dialog belongs to this fragment rather than to
	 * the activity.
	 */
	private void showNotClosingDialog() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		NotClosingDialogFragment newFragment = NotClosingDialogFragment.newInstance();
		newFragment.show(ft, "notclosingdialog");
	}

	private void startProgressBar() {
		// The ResizeAnimation is given 0 and the bar's current layout width, and it runs for 15000
		// ms.
		final ResizeAnimation animation = new ResizeAnimation(progressBar, 0, progressBar.getLayoutParams().width, true);
		animation.setDuration(15000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				notClosingBtn.setVisibility(View.VISIBLE);
			}
		});
		progressBar.startAnimation(animation);
	}

}
