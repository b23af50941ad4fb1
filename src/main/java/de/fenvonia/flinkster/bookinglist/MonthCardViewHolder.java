/*
 * Caches the views of one month card: the header month name and summed cost, the nested list that
 * holds that month's bookings, and the spinner shown on the last card while more pages load.
 */
package de.fenvonia.flinkster.bookinglist;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.melbevan.carsharing.R;

public class MonthCardViewHolder extends RecyclerView.ViewHolder
{
    CardView rootLayout;
    TextView bookingsMonth;
    TextView bookingsSumCost;
    RecyclerView bookingsRecycler;
    ProgressBar progressBar;

    public MonthCardViewHolder(View itemView)
    {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.month_card);
        bookingsMonth = itemView.findViewById(R.id.card_past_header_month);
        bookingsSumCost = itemView.findViewById(R.id.card_past_header_sum_cost);
        bookingsRecycler = itemView.findViewById(R.id.month_recycler_view);
        // Keeps the nested list from taking focus in touch mode.
        bookingsRecycler.setFocusableInTouchMode(false);
        progressBar = itemView.findViewById(R.id.progressBar);
    }
}
