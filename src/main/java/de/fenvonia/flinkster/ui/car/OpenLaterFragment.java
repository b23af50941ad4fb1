/*
 * Shows a countdown to the booking's begin and lets the user move the begin earlier. onCreateView
 * takes the booking from CarRemoteOpenActivity and fills the label once. onActivityCreated then
 * starts a one-thread executor that refreshes the label every second, posting the text to the UI
 * thread. The antedate button asks for confirmation, shows a blocking progress dialog and sends a
 * change request through HAL2ServiceHelper. A receiver for the request id's broadcast parses the
 * answer and, on success, clears cached bookings and switches to pin entry, while onDestroy stops
 * the executor and unregisters the receiver.
 */
package de.fenvonia.flinkster.ui.car;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ChangeReservationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ChangeReservationResponseType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapFault;

/**
 *	Anzeige der verbleibenden Zeit bis zum Buchungsbeginn, mit Möglichkeit die Buchung vorzuziehen
 */
public class OpenLaterFragment extends FlinksterBaseFragment {
	private BookingInfoType bookingInfo;
	private TextView laterTextView;
	private Button antedateBtn;
	/**
	 * Resource format string that updateLaterText fills with the text from delayFormat.
	 */
	private String laterFormat;
	private BroadcastReceiver changeReceiver;

	/**
	 * Created in startUpdater and shut down in onDestroy; its single thread calls updateLaterText
	 * every second.
	 */
	private ScheduledThreadPoolExecutor executor;
	private ProgressDialog progressDialog;

	/**
	 * The booking is held in a field; onCreateView takes the activity's, which survives recreation.
	 */
	public static OpenLaterFragment newInstance(BookingInfoType booking) {
		OpenLaterFragment ocf = new OpenLaterFragment();
		ocf.bookingInfo = booking;
		return ocf;
	}

	@Override
	public void onDestroy() {
		if (this.executor != null) {
			// shutdownNow stops the periodic refresh, so no further updates are started after the
			// fragment is destroyed.
			this.executor.shutdownNow();
			this.executor = null;
		}
		if (this.changeReceiver != null) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.changeReceiver);
			this.changeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.open_car_later_fragment, container, false);
		this.bookingInfo = ((CarRemoteOpenActivity) getActivity()).getBookingInfo();
		this.antedateBtn = (Button) rootView.findViewById(R.id.openCarLater_Btn);
		this.setupCallbacks();
		TextView tv = (TextView)rootView.findViewById(R.id.text_hint);
		String hintText = getString(R.string.open_car_hint);
		SpannableString ss1=  new SpannableString(hintText);
		ss1.setSpan(new LeadingMarginSpan.Standard(0, 25), 0, hintText.length(), 0);
		tv.setText(ss1);
		
		this.laterTextView = (TextView)rootView.findViewById(R.id.openCarLater_Label);
		this.laterFormat = getString(R.string.open_car_later);
		this.updateLaterText();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.startUpdater();
	}

	private String delayFormat() {
		Calendar rightNow = Calendar.getInstance();
		// Whole seconds until the begin, truncated toward zero; once the begin has passed the
		// value is negative and the last, minutes branch is taken.
		long diff = (this.bookingInfo.begin.getTimeInMillis() - rightNow.getTimeInMillis()) / 1000;
		long seconds = diff % 60;
		long minutes = diff / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		minutes %= 60;
		hours %= 24;
		String output;
		// Example: 3725 s gives seconds 5, minutes 62 % 60 = 2 and hours 1, printed as "1:02:05
		// h"; 90000 s gives days 1 and "1 Tag"; 172800 s or more uses the plural, e.g. "2 Tagen".
		if (diff >= 172800) {
			// ab zwei Tagen
			output = String.valueOf(days) + " Tagen";
		}
		else if (diff >= 86400) {
			output = String.valueOf(days) + " Tag";
		}
		else if (diff >= 3600) { // groeser gleich 1h
			output = String.format("%1$d:%2$02d:%3$02d h",hours,minutes,seconds);
		}
		else {
			output = String.format("%1$d:%2$02d min",minutes,seconds);
		}
		return output;
	}

	private void updateLaterText() {
		// Called from onCreateView on the UI thread and from the executor's thread, so only the
		// text is built here and the view is changed through runOnUiThread.
		final String later = String.format(this.laterFormat, delayFormat());
		Log.d("hal", later);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				laterTextView.setText(later);
				laterTextView.invalidate();
			}
		});
	}

	private void setupCallbacks() {
		this.antedateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmChangeDialog();
			}
		});
	}

	private void startUpdater() {
		// starte Updater
		this.executor = new ScheduledThreadPoolExecutor(1);
		// The first run comes one second after start, and each later run one second after the
		// previous one ends.
		this.executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// Every exception is caught because a periodic task that throws is not run again
				// by a ScheduledThreadPoolExecutor; getActivity can also return null once the
				// fragment is detached.
				try {
					updateLaterText();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
		// Delayed runs still queued at shutdown are dropped instead of executed.
		this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog exists; an exception from dismiss is ignored and the field
		// is cleared either way.
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {

			}
			this.progressDialog = null;
		}
	}

	private void createProgressDialog(String message) {
		this.progressDialog = new ProgressDialog(OpenLaterFragment.this.getActivity());
		this.progressDialog.setMessage(message);
		this.progressDialog.setIndeterminate(true);
		// Not cancelable, so it stays open until the change receiver dismisses it.
		this.progressDialog.setCancelable(false);
	}

	private void confirmChangeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.later_confirm_change_title);
		builder.setMessage(R.string.later_confirm_change_message);
		builder.setPositiveButton(R.string.later_confirm_change_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeBooking();
			}
		} );
		builder.setNegativeButton(R.string.later_confirm_change_no, null);
		builder.create().show();
	}

	private void changeBooking() {
		// Disabled before sending, so a second tap cannot send another change request.
		this.antedateBtn.setEnabled(false);
		this.createProgressDialog(this.getString(R.string.opencar_changing_booking));
		this.progressDialog.show();

		ChangeReservationRequestType req = new ChangeReservationRequestType();
		req.bookingUID = this.bookingInfo.uid;
		// The new begin comes from DateTimeUtils.getStartTime, while the booking's end stays the
		// same.
		req.newDateBegin = DateTimeUtils.getStartTime();
		req.newDateEnd = this.bookingInfo.end;
		req.sendConfirmationEmail = true;

		// The returned request id is used as the broadcast action for the answer.
		long checkRequestID = HAL2ServiceHelper.EnsureCurrent(this.getActivity()).changeVehicleBooking(req, null);
		this.createChangeReceiver(checkRequestID);
	}
	
	private void showError(int titleid, int textid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(titleid);
		builder.setMessage(textid);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void handleChangeResult(ChangeReservationResponseType response) {
		// Any warning counts as a failed change and shows the same error as a missing booking,
		// without leaving this screen.
		if (response.warnings != null) {
			ArrayList<HalErrorType> list = response.warnings.halWarning;
			if (list.size() > 0) {
				showError(R.string.open_car_change_error_title, R.string.open_car_change_error);
				return;
			}
		}
		if (response.booking == null) {
			TraceLog.Log("book","no booking info");
			showError(R.string.open_car_change_error_title, R.string.open_car_change_error);
		} else {
			// reset cache
			DataManager.EnsureCurrent(getActivity()).resetCachedBookings();
			// change activity in fragment
			((CarRemoteOpenActivity)this.getActivity()).switchToEnterPin(0);
		}
	}

	private void createChangeReceiver(long requestId) {
		// A previous receiver is unregistered, so only the newest change request is answered.
		if (this.changeReceiver != null) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.changeReceiver);
		}
		changeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The progress dialog closes first, whatever the result.
				dismissProgressDialog();
				int result = intent.getIntExtra("RESULT_CODE", -1);
				TraceLog.Log("hal","station result code " + result);
				switch (result) {
				case 0 :
					// On success the raw SOAP bytes stored under the request id are read into a
					// ChangeReservationResponseType.
					long requestID = intent.getLongExtra("REQUEST_ID", -1);
					intent.getBundleExtra(HAL2ServiceHelper.RESULT);
					HAL2ServiceHelper clnt = HAL2ServiceHelper.EnsureCurrent(getActivity());
					final byte[] ba = clnt.retrieveResult(requestID);
					final ChangeReservationResponseType response;
					try {
						response = new ChangeReservationResponseType();
						response.readFromRawResponse(ba);
					} catch (SoapFault e) {
						e.printStackTrace();
						getFlinksterApplication().indicateSOAPError(e);
						return;						
					}
					handleChangeResult(response);
					break;
				default :
					// Other result codes, including -1 for a missing code, go to handleErrorCases
					// with -1 as the last argument.
					handleErrorCases(result, intent, -1);
					break;
				}
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);			
			}
		};
		// The filter's action is the request id as text, e.g. id 42 becomes "42", so only
		// broadcasts with that action reach this receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.changeReceiver,new IntentFilter(String.valueOf(requestId)));
	}
}
