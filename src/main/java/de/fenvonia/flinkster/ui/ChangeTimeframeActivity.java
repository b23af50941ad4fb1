/*
 * Lets the user move the begin or end of an existing booking and submit the change.
 * extractParameters gives the time-frame fragment copies of the booking's times and a listener
 * that sets timeFrameChanged and rebuilds the menu, so OK appears only after an edit.
 * checkAvailability sends a change request that holds only the bounds that differ. The receiver
 * parses the result for the stored id, and handleChangeResult shows warnings, reports
 * unavailability when no booking returns, or opens the booking list and finishes.
 */
package de.fenvonia.flinkster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.DateUtils;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.TimeFrameFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ChangeReservationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ChangeReservationResponseType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapFault;

public class ChangeTimeframeActivity extends SelectTimeframeActivity
{
	private BookingInfoType bookingInfo;
	
	private boolean timeFrameChanged;
	
	@Override
	protected void extractParameters(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			bookingInfo = (BookingInfoType) savedInstanceState.getSerializable("booking");
			if (bookingInfo == null)
			{
				TraceLog.Log("hal", "booking info null in change time frame");
				finish();
			}
			else
			{
				// Clones keep the fragment's edits from changing bookingInfo.begin and end, which
				// checkAvailability later compares against.
				timeFrameFragment.setArguments((Calendar) bookingInfo.begin.clone(), (Calendar) bookingInfo.end.clone());
				timeFrameFragment.setOnTimeFrameChangedListener(new TimeFrameFragment.TimeFrameChangedListener()
				{
					@Override
					public void timeFrameChanged(Calendar begin, Calendar end)
					{
						timeFrameChanged = true;
						// Invalidating the menu re-runs onPrepareOptionsMenu, which now shows the
						// OK item.
						invalidateOptionsMenu();			
					}
				});
			}
		}
		else
		{
			TraceLog.Log("hal", "no booking info in change time frame");
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.menu_ok);
		item.setVisible(timeFrameChanged);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_ok);
		// OK starts hidden; from then on onPrepareOptionsMenu shows it once timeFrameChanged is
		// set.
		item.setVisible(false);
		return true;
	}

	@Override
	protected void checkAvailability()
	{
		showAvailabilityCheck();
		
		ChangeReservationRequestType changeRequest = new ChangeReservationRequestType();
		changeRequest.bookingUID = bookingInfo.uid;

		TraceLog.Log("date", "book begin " + DateUtils.toISO8601(bookingInfo.begin));
		TraceLog.Log("date", "frag begin " + DateUtils.toISO8601(timeFrameFragment.beginDate));
		// Calendar.compareTo compares instants, and only moved bounds go into the request; e.g. if
		// just the end moves from 18:00 to 20:00, only newDateEnd is set.
		if (bookingInfo.begin.compareTo(timeFrameFragment.beginDate) != 0)
		{
			changeRequest.newDateBegin = timeFrameFragment.beginDate;
		}
		if (bookingInfo.end.compareTo(timeFrameFragment.endDate) != 0)
		{
			changeRequest.newDateEnd = timeFrameFragment.endDate;
		}
		changeRequest.sendConfirmationEmail = true;
		
		checkRequestId = HAL2ServiceHelper.EnsureCurrent(this).changeVehicleBooking(changeRequest);		
	}
	
	protected void handleChangeResult(ChangeReservationResponseType changeResponse)
	{
		// The selection view is restored before any warning or result is handled.
		showTimeFrameSelection();
		if (changeResponse.warnings != null)
		{
			ArrayList<HalErrorType> warnings = changeResponse.warnings.halWarning;
			if (warnings.size() > 0)
			{
				handleErrors(warnings);
				return;
			}
		}
		
		// A response without a booking is treated as the new time frame being unavailable.
		if (changeResponse.booking == null)
		{
			TraceLog.Log("book", "no booking info");
			handleNotAvailable();
		}
		else
		{
			getFlinksterApplication().goToBookingList(this);
			finish();
		}
	}
	
	@Override
	protected void createCheckAvailabilityReceiver()
	{
		if (checkAvailabilityReceiver == null)
		{
			checkAvailabilityReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "station result code " + resultCode);
					switch (resultCode)
					{
					case 0:
						long requestId = intent.getLongExtra("REQUEST_ID", -1l);
						if (requestId == checkRequestId)
						{
							checkRequestId = 0l;
							intent.getBundleExtra(HAL2ServiceHelper.RESULT);
							byte[] response = HAL2ServiceHelper.EnsureCurrent(getBaseContext()).retrieveResult(requestId);
							try
							{
								ChangeReservationResponseType changeResponse = new ChangeReservationResponseType();
								changeResponse.readFromRawResponse(response);
								handleChangeResult(changeResponse);
							}
							catch (SoapFault e)
							{
								e.printStackTrace();
								abortAfterError();
							}
						}
						else
						{
							// A success broadcast carrying a different request id aborts instead
							// of being ignored.
							abortAfterError();
						}
						break;

					default:
						handleErrorCases(resultCode, intent, -1);
						break;
					}
				}
			};
		}
	}
}
