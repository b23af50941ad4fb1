package de.fenvonia.flinkster.bookinglist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for the top hint view in the {@link PastBookingsFragment}.
 */

public class FooterHolder extends RecyclerView.ViewHolder
{
    /**
     * Holds the top hint view at adapter position 0; nothing is bound to it.
     */
    public FooterHolder(View v) {
        super(v);
    }
}
