/*
 * Holds the views of one past booking row inside a month card; the monthly bookings adapter writes
 * the package-visible fields directly, while the divider is reached only through showDivider.
 */
package de.fenvonia.flinkster.bookinglist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.views.TimeframeView;
import de.melbevan.carsharing.R;

/**
 * ViewHolder for adjusted views inside a past booking item in the {@link PastBookingsFragment}.
 */
public class PastBookingViewHolder extends RecyclerView.ViewHolder
{
    TextView vehicleName;
    TextView licensePlate;
    TextView stationAddress;
    TimeframeView timeframe;
    TextView bookingCost;
    private View divider;

    public PastBookingViewHolder(View itemView)
    {
        super(itemView);
        vehicleName = itemView.findViewById(R.id.vehicle_name);
        licensePlate = itemView.findViewById(R.id.license_plate);
        stationAddress = itemView.findViewById(R.id.station_address);
        timeframe = itemView.findViewById(R.id.timeframe);
        bookingCost = itemView.findViewById(R.id.booking_cost);
        divider = itemView.findViewById(R.id.past_details_divider);
    }

    /**
     * Passing false uses GONE rather than INVISIBLE, so the row also gives up the divider's space;
     * the adapter passes false for the last row of each month.
     */
    public void showDivider(boolean showDivider)
    {
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }
}
