/*
 * Vehicle detail screen for an existing booking that adds a button for changing the booking's time
 * frame. After the superclass reads its parameters, extractParameters takes the booking from the
 * "bookingInfo" key when present. onCreate finishes when no booking is set; for multicity bookings
 * it hides the button layout and sets isMulticity. The change button opens ChangeTimeframeActivity
 * with the booking under the "booking" key.
 */
package de.fenvonia.flinkster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;

public class BookingVehicleDetailActivity extends VehicleDetailActivity
{
	@Override
	protected int contentViewId()
	{
		return R.layout.activity_booking_vehicle_detail; 
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (bookingInfo == null)
		{
			finish();
		}
		else
		{
			if (bookingInfo.isMulticity())
			{
				findViewById(R.id.button_layout).setVisibility(View.GONE);
				isMulticity = true;
			}
		}
	}
	
	@Override
	protected void extractParameters(Bundle savedInstanceState)
	{
		super.extractParameters(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("bookingInfo"))
			{
				bookingInfo = (BookingInfoType) savedInstanceState.getSerializable("bookingInfo");
			}
		}
	}
	
	protected void changeVehicleBooking()
	{
		Intent intent = new Intent(this, ChangeTimeframeActivity.class);
		intent.putExtra("booking", bookingInfo);
		startActivity(intent);
	}

	@Override
	protected void setupCallbacks()
	{
		super.setupCallbacks();
		Button change = (Button) findViewById(R.id.button_change);
		// The change button may be missing from the layout, so the listener is attached only when
		// the button is found.
		if (change != null)
		{
			change.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					changeVehicleBooking();
				}
			});
		}
	}

}
