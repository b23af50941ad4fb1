/*
 * Customises the stationary booking card builder for free-floating bookings: it overrides three of
 * its view hooks so the booking detail and change-time buttons are hidden and the timeframe view
 * is left untouched.
 */
package de.fenvonia.flinkster.bookinglist;

import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import de.melbevan.carsharing.R;

public class FreeFloatingBookingViewBuilder extends StationaryBookingViewBuilder
{
    @Override
    protected void setBookingDetailButton(View viewContainer)
    {
        ImageButton bookingDetailButton =
                viewContainer.findViewById(R.id.button_booking_detail);
        bookingDetailButton.setVisibility(View.GONE);
    }

    @Override
    protected void setChangeTimeButton(View viewContainer, FragmentManager fragmentManager)
    {
        ImageButton changeTimeButton = viewContainer.findViewById(R.id.button_change_time);
        changeTimeButton.setVisibility(View.GONE);
    }

    /**
     * Leaves the timeframe view as the inflated layout has it.
     */
    @Override
    protected void setTimeframeView(View viewContainer)
    {
    }
}
