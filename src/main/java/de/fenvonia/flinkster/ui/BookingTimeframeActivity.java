/*
 * Lets the user pick a time frame for a vehicle request and then checks whether that vehicle can
 * be booked in it. checkAvailability passes an action code to checkLoginState, and
 * runPostLoginAction maps that code back to checkAvailabilityAfterLogin. That method fills the
 * request with result limits and the chosen times, sends a booking check through HAL2ServiceHelper
 * and keeps the request id. The receiver parses the result for that id, stops on warnings, and
 * looks for a matching proposal for the same vehicle. With a match it starts
 * ConfirmBookingActivity; otherwise handleNotAvailable runs.
 */
package de.fenvonia.flinkster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleResponseType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;

import org.ksoap2.SoapFault;

public class BookingTimeframeActivity extends SelectTimeframeActivity
{
	/**
	 * Action code sent through the login check; runPostLoginAction compares the returned action
	 * against it.
	 */
	private static final int LOGGED_IN_ACTION_CHECK_AVAILABILITY = 1;

	private BookVehicleRequestType vehicleRequest;

	@Override
	protected void extractParameters(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			vehicleRequest = (BookVehicleRequestType) savedInstanceState.getSerializable("request");
		}
		else
		{
			finish();
			return;
		}
		// The fragment starts from the begin and end dates already stored in the request.
		timeFrameFragment.setArguments(vehicleRequest.beginDate(), vehicleRequest.endDate());
	}
	
	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.activity_timeframe);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume returns to the selection view, for example when coming back from the
		// confirmation screen.
		showTimeFrameSelection();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.menu_ok);
		// The OK item stays hidden while a check is running, so a second check cannot be started.
		item.setVisible(!checking);
		return true;
	}

	//
	// login checks
	//

	@Override
	protected void runPostLoginAction(int action)
	{
		// Any other action code is ignored here.
		if (action == LOGGED_IN_ACTION_CHECK_AVAILABILITY)
		{
			checkAvailabilityAfterLogin();
		}
	}

	@Override
	protected void checkAvailability()
	{
		checkLoginState(LOGGED_IN_ACTION_CHECK_AVAILABILITY);
	}

	protected void checkAvailabilityAfterLogin()
	{
		showAvailabilityCheck();

		// The request is limited to 20 results, and a radius of 50 is set only when the request
		// carries a geo search.
		vehicleRequest.maxResults = 20;
		if (vehicleRequest.geoPosSearch != null)
		{
			TraceLog.Log("availability: geopos search");
			vehicleRequest.geoPosSearch.radius = 50l;
		}
		else
		{
			TraceLog.Log("availability: no geopos search");
		}
		// The times are read from the fragment at check time and overwrite those in the request.
		vehicleRequest.setTimeFrame(timeFrameFragment.beginDate, timeFrameFragment.endDate);

		checkRequestId = HAL2ServiceHelper.EnsureCurrent(this).bookVehicleCheck(vehicleRequest);
	}

	//
	// help functions
	// 

	protected void proceedToConfirmation(BookVehicleResponseType bookingResponse, BookProposalType matchingProposal)
	{
		Intent intent = new Intent(this, ConfirmBookingActivity.class);
		intent.putExtra("request", vehicleRequest);
		intent.putExtra("proposal", matchingProposal);
		intent.putExtra("booking", bookingResponse.booking);
		
		startActivity(intent);
	}

	/**
	 * A proposal counts only if it has a booking with a vehicle whose requestUID equals the
	 * request's own.
	 */
	private boolean checkVehicleMatch(BookProposalType proposal)
	{
		BookingInfoType bookingInfo = proposal.booking;
		return bookingInfo != null 
				&& bookingInfo.vehicle != null 
				&& vehicleRequest.requestUID() == bookingInfo.vehicle.requestUID();
	}
	
	/**
	 * Returns the first proposal that both isMatching and checkVehicleMatch accept, or null for a
	 * null or empty list or when none qualifies; e.g. for [A not matching, B matching another
	 * vehicle, C matching this vehicle] it returns C.
	 */
	private BookProposalType checkProposals(ArrayList<BookProposalType> proposals)
	{
		if (proposals != null && proposals.size() != 0)
		{
			for (BookProposalType proposal : proposals)
			{
				TraceLog.Log("proposal station " + proposal.getStation().uid + " pos " + proposal.vehiclePosition());
				if (proposal.isMatching())
				{
					if (checkVehicleMatch(proposal))
					{
						return proposal;
					}
				}
			}
		}

		return null;
	}

	private void proceedToBooking(BookVehicleResponseType bookingResponse)
	{
		// Warnings take precedence over proposals; a present but empty warning list lets the
		// proposal search go ahead.
		if (bookingResponse.warnings != null)
		{
			ArrayList<HalErrorType> warnings = bookingResponse.warnings.halWarning;
			if (warnings.size() > 0)
			{
				handleErrors(warnings);
				return;
			}
		}
		
		BookProposalType matchingProposal = checkProposals(bookingResponse.proposals);
		if (matchingProposal != null)
		{
			proceedToConfirmation(bookingResponse, matchingProposal);
		}
		else
		{
			TraceLog.Log("book", "no proposals");
			handleNotAvailable();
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
								BookVehicleResponseType bookingResponse = new BookVehicleResponseType();
								bookingResponse.readFromRawResponse(response);
								proceedToBooking(bookingResponse);
							}
							catch (SoapFault e)
							{
								e.printStackTrace();
								// A SOAP fault while parsing the response aborts the check.
								abortAfterError();
							}
						}
						else
						{
							// A success broadcast carrying any other request id also aborts the
							// check.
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
