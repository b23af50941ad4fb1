/*
 * Binds the bookings of a single month to rows inside a month card. It keeps the list it is given
 * rather than a copy, and setBookings swaps in another list and redraws all rows when a recycled
 * card is rebound to a different month.
 */
package de.fenvonia.flinkster.bookinglist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that can display a {@link IBooking}.
 */
public class PastMonthlyBookingsAdapter extends RecyclerView.Adapter<PastBookingViewHolder>
{
    private List<IBooking> bookings;

    public PastMonthlyBookingsAdapter(@NonNull List<IBooking> bookingList)
    {
        bookings = bookingList;
    }

    @Override
    @NonNull
    public PastBookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_past_booking, parent, false);
        return new PastBookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PastBookingViewHolder holder, int position)
    {
        IBooking booking = bookings.get(position);
        holder.vehicleName.setText(booking.getRentalObjectName());
        holder.licensePlate.setText(booking.getLicensePlate());
        holder.stationAddress.setText(booking.getAreaName());
        holder.stationAddress.setVisibility(View.VISIBLE);
        // The row's cost is computed from the booking's price entries via BookingListUtil, not
        // read from a stored total.
        holder.bookingCost.setText(
                BookingListUtil.INSTANCE.calculateAndFormatTotalPastCost(booking.getPrices(), true));
        // A new FormattingHelper is built on each bind from the row's context.
        FormattingHelper formattingHelper = new FormattingHelper(holder.itemView.getContext());
        holder.timeframe.updateTimeframe(formattingHelper, booking.getBegin(), booking.getEnd());

        // Every row but the last shows a divider: with three bookings, positions 0 and 1 show it
        // and position 2 hides it.
        holder.showDivider(position != bookings.size() - 1);
    }

    @Override
    public int getItemCount()
    {
        return bookings.size();
    }

    public void setBookings(@NonNull ArrayList<IBooking> bookings)
    {
        this.bookings = bookings;
        notifyDataSetChanged();
    }
}
