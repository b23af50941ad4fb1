/*
 * Shows one existing booking's station and vehicle card and lets the user cancel that booking from
 * the options menu. extractParameters reads the booking from the bundle and derives the station
 * and a one-element vehicle list, which setupStationFragment hands to a BookingDetailFragment.
 * Deleting sends a cancel request through HAL2ServiceHelper and keeps the returned request id. The
 * receiver is registered in onResume and unregistered in onPause. It matches result broadcasts
 * against that id, parses the raw response, and either passes warnings to the application or
 * clears the cached bookings and finishes with RESULT_OK. While the request runs, showCancelCheck
 * swaps the station layout for a progress view, and showBookingDetail swaps it back.
 */
package de.fenvonia.flinkster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.BookingDetailFragment;
import de.fenvonia.flinkster.fragments.StationDetailFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.CancelReservationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.CancelReservationResponseType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;

import org.ksoap2.SoapFault;

public class BookingDetailActivity extends StationDetailActivityWithFragment
{
	private BookingInfoType bookingInfo;

	private boolean isMulticity;
	
	/**
	 * Id of the pending cancel request; it is reset to 0 once its result has been handled.
	 */
	private long cancelRequestId;
	
	private BroadcastReceiver cancelReceiver;
	
	@Override
	protected int contentViewId()
	{
		return R.layout.activity_booking_detail;
	}

	@Override
	protected String getActivityTitle()
	{
		return "";
	}
	
	@Override
	protected StationDetailFragment createStationFragment()
	{
		return new BookingDetailFragment();
	}
	
	@Override
	protected void extractParameters(Bundle savedInstanceState)
	{
		// Without a bundle the activity finishes and returns before bookingInfo is dereferenced
		// below.
		if (savedInstanceState != null)
		{
			bookingInfo = (BookingInfoType) savedInstanceState.getSerializable("booking");
		}
		else
		{
			finish();
			return;
		}

		isMulticity = bookingInfo.isMulticity();
		stationInfo = bookingInfo.getStation();
		// The fragment takes a vehicle list, and a booking carries a single vehicle, so the list
		// holds exactly that one.
		vehicles = new ArrayList<>(1);
		vehicles.add(bookingInfo.vehicle);
	}

	@Override
	protected void setupStationFragment()
	{
		// Multicity bookings get their own card layout; all others use the standard booking card.
		stationFragment.setCardLayoutId(isMulticity ? R.layout.card_mc_booking_vehicle : R.layout.card_booking_vehicle);
		stationFragment.setArguments(bookingInfo, stationInfo, vehicles);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver is built here so it already exists when onResume registers it.
		createCancelReceiver();
	}

	@Override
	public void onPause()
	{
		if (cancelReceiver != null)
		{
			// Unregistering while paused means result broadcasts are not delivered to a background
			// activity; onResume registers the receiver again.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (cancelReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,
					new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_HAL2));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.booking_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_delete)
		{
			deleteBooking();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	protected int vehicleCardId()
	{
		return R.layout.card_booking_vehicle;
	}
	
	protected void showBookingDetail()
	{
		hideProgress();
		findViewById(R.id.text_cancel).setVisibility(View.GONE);
		findViewById(R.id.layout_station).setVisibility(View.VISIBLE);
	}

	protected void showCancelCheck()
	{
		showProgress();
		findViewById(R.id.text_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_station).setVisibility(View.GONE);
	}
	
	protected void deleteBooking()
	{
		// The progress view appears before the request is sent, so the user sees the check while
		// waiting.
		showCancelCheck();
		CancelReservationRequestType cancelRequest = new CancelReservationRequestType();
		cancelRequest.bookingUID = bookingInfo.uid;
		cancelRequest.sendConfirmationEmail = true;
		
		// The receiver uses this id to ignore results that belong to other requests.
		cancelRequestId = HAL2ServiceHelper.EnsureCurrent(this).cancelVehicleBooking(cancelRequest);
	}
	
	@Override
	protected void abortAfterError()
	{
		super.abortAfterError();
		showBookingDetail();
	}
	
	protected void handleErrors(ArrayList<HalErrorType> warnings)
	{
		showBookingDetail();
		getFlinksterApplication().handleErrors(warnings);
	}
	
	private void handleCancelResult(CancelReservationResponseType cancelResponse)
	{
		showBookingDetail();
		if (cancelResponse.warnings != null)
		{
			ArrayList<HalErrorType> warnings = cancelResponse.warnings.halWarning;
			// A warnings wrapper holding an empty list counts as success and falls through to the
			// cleanup below.
			if (warnings.size() > 0)
			{
				handleErrors(warnings);
				return;
			}
		}
		
		// reset bookings
		getFlinksterApplication().bookings = null;

		// on success close this activity
		setResult(RESULT_OK);
		// Finishing with RESULT_OK, after the cached bookings were cleared, tells the caller the
		// booking is gone.
		finish();
	}
	
	protected void createCancelReceiver()
	{
		if (cancelReceiver == null)
		{
			cancelReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// A broadcast without RESULT_CODE yields -1 and goes to the default branch.
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "station result code " + resultCode);
					switch (resultCode)
					{
					case 0:
						long requestId = intent.getLongExtra("REQUEST_ID", -1l);
						if (requestId == cancelRequestId)
						{
							// Clearing the id makes a repeated broadcast for the same request no
							// longer match.
							cancelRequestId = 0l;
							// getBaseContext is used because inside the anonymous receiver "this"
							// is the receiver, not the activity.
							byte[] response = HAL2ServiceHelper.EnsureCurrent(getBaseContext()).retrieveResult(requestId);
							try
							{
								CancelReservationResponseType cancelResponse = new CancelReservationResponseType();
								cancelResponse.readFromRawResponse(response);
								handleCancelResult(cancelResponse);
							}
							catch (SoapFault e)
							{
								e.printStackTrace();
							}
						}
						break;

					default:
						// Non-zero result codes go to the shared handleErrorCases, passed with -1
						// as its third argument.
						handleErrorCases(resultCode, intent, -1);
						break;
					}
				}
			};
		}
	}
}
