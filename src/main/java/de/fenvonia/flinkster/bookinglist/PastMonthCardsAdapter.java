/*
 * Groups past bookings into one card per calendar month and shows them below a top hint row.
 * Incoming pages are appended by groupBookingsByMonth, which finds or creates a month slot from
 * each booking's start date; every card hosts a nested list bound to that month's bookings. A
 * month's sum is shown only once another month follows it or finalizeData has run, because a later
 * page could still add bookings to the last card. clearAll resets the groups and flags for a
 * refresh.
 */
package de.fenvonia.flinkster.bookinglist;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.utils.ResourceUtils;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Position 0 is the top hint, followed by one card per month in first-seen order. Bookings are
 * keyed by year and month, so the same month from different years gets its own card.
 */
public class PastMonthCardsAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Spinner of the card last bound as the final item while more data was expected; finalizeData
     * hides it.
     */
    private ProgressBar progressBar;
    /**
     * Slot i holds the bookings of month key monthList.get(i); grows as needed.
     */
    private BookingsByMonth[] bookingsByMonthMap;
    /**
     * Month keys in first-seen order; index i matches slot i of bookingsByMonthMap and card
     * position i + 1.
     */
    private List<Integer> monthList;
    private boolean hasMoreData = true;
    /**
     * Set by finalizeData so the last card also counts as complete; clearAll resets it.
     */
    private boolean isFinalizing = false;
    private Activity hostActivity;
    /**
     * Shared by every nested month list so booking rows can be reused across cards.
     */
    private RecyclerView.RecycledViewPool monthlyViewPool;

    PastMonthCardsAdapter(Activity activity, List<IBooking> pastBookings)
    {
        // Starts with twelve slots; groupBookingsByMonth doubles it when full, so a thirteenth
        // distinct month grows it to 24.
        bookingsByMonthMap = new BookingsByMonth[12];
        monthList = new ArrayList<>();
        monthlyViewPool = new RecyclerView.RecycledViewPool();

        hostActivity = activity;
        groupBookingsByMonth(pastBookings);
    }

    private enum ViewType
    {
        MONTH, TOP_HINT
    }

    private enum PayloadType
    {
        SUM_OF_MONTH
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == ViewType.TOP_HINT.ordinal())
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.top_hint_past_item, parent, false);
            return new FooterHolder(v);
        }
        else
        {
            MonthCardViewHolder holder = new MonthCardViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_past_month_card, parent, false)
            );
            holder.bookingsRecycler.setRecycledViewPool(monthlyViewPool);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == ViewType.MONTH.ordinal())
        {
            // Position 0 is the top hint, so card position p reads slot p - 1.
            BookingsByMonth month = bookingsByMonthMap[position - 1];
            ArrayList<IBooking> monthlyBookings = month.getBookings();

            MonthCardViewHolder currentHolder = (MonthCardViewHolder) holder;
            // A holder without a nested adapter is new, so it gets the slide-in animation and a
            // fresh adapter; a recycled holder only swaps in this month's list and does not
            // animate again.
            if (currentHolder.bookingsRecycler.getAdapter() == null)
            {
                setAnimation(currentHolder);
                setUpMonthlyBookingsAdapter(currentHolder, monthlyBookings);
            }
            else
            {
                ((PastMonthlyBookingsAdapter) currentHolder.bookingsRecycler.getAdapter())
                        .setBookings(monthlyBookings);
            }
            currentHolder.bookingsMonth.setText(month.getMonth());
            if (isFullyLoaded(position))
            {
                updateBookingsSumCost(currentHolder, month);
            }
            else
            {
                currentHolder.bookingsSumCost.setText("");
            }

            handleFooter((MonthCardViewHolder) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads)
    {
        if (holder.getItemViewType() == ViewType.MONTH.ordinal())
        {
            // A SUM_OF_MONTH payload only refreshes the sum text; any other or empty payload list
            // falls through to a full bind.
            for (Object nextPayLoad : payloads)
            {
                if (nextPayLoad instanceof PayloadType &&
                        nextPayLoad == PayloadType.SUM_OF_MONTH)
                {
                    BookingsByMonth month = bookingsByMonthMap[position - 1];
                    updateBookingsSumCost((MonthCardViewHolder) holder, month);
                    return;
                }
            }
        }

        // if not returned yet call the generic method
        onBindViewHolder(holder, position);
    }

    private void updateBookingsSumCost(final MonthCardViewHolder currentHolder,
                                       final BookingsByMonth month)
    {
        currentHolder.bookingsSumCost.setText(
                BookingListUtil.INSTANCE.formatCurrencyString(month.getCurrentSum(),
                        month.getCurrency(), true)
        );
    }

    private boolean isFullyLoaded(int position)
    {
        // Card position p is complete when monthList holds more than p keys, meaning another month
        // follows it. With three months, positions 1 and 2 pass (3 > 1, 3 > 2) but position 3
        // waits for finalizeData.
        return monthList.size() > position || isFinalizing;
    }

    private void handleFooter(MonthCardViewHolder holder, int position)
    {
        // Only the last card shows the spinner, and only while more data is expected; every other
        // card hides it because a recycled holder may have been the last one before.
        if (getItemCount() - 1 == position && !hasMoreData)
        {
            holder.progressBar.setVisibility(View.GONE);
        }
        else if (getItemCount() - 1 == position && hasMoreData)
        {
            // Remembered so finalizeData can hide it without a rebind.
            progressBar = holder.progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    public void finalizeData()
    {
        hasMoreData = false;
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }

        // Payload update of the last viewHolder to initiate calculation the total sum
        // of the last month.
        isFinalizing = true;
        // Rebinds only the last card with the payload, now that isFinalizing makes it count as
        // complete.
        notifyItemChanged(getItemCount() - 1, PayloadType.SUM_OF_MONTH);
    }

    @Override
    public int getItemCount()
    {
        return monthList.size() + 1; // Plus top hint
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return ViewType.TOP_HINT.ordinal();
        }
        else
        {
            return ViewType.MONTH.ordinal();
        }
    }

    public void clearAll()
    {
        isFinalizing = false;
        // Clears all month slots so the next page starts new month entries.
        for (int i = 0; i < bookingsByMonthMap.length; ++i)
        {
            bookingsByMonthMap[i] = null;
        }

        monthList.clear();
        notifyDataSetChanged();
        setHasMoreData(true);
    }

    private void setUpMonthlyBookingsAdapter(MonthCardViewHolder currentHolder,
                                             List<IBooking> monthlyBookings)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity,
                RecyclerView.VERTICAL, false);
        currentHolder.bookingsRecycler.setLayoutManager(layoutManager);

        PastMonthlyBookingsAdapter monthlyBookingsAdapter =
                new PastMonthlyBookingsAdapter(monthlyBookings);
        currentHolder.bookingsRecycler.setAdapter(monthlyBookingsAdapter);
    }

    public void updateData(List<IBooking> pastBookings)
    {
        groupBookingsByMonth(pastBookings);
        // A month that spans two pages continues in its existing card, since keys from the earlier
        // page stay in monthList.
        notifyDataSetChanged();
    }


    private void groupBookingsByMonth(List<IBooking> pastBookings)
    {
        for (final IBooking booking : pastBookings)
        {
            // Year and month fold into one key so the same month of different years stays apart:
            // March (MONTH 2) of year Y gives 12Y + 2, March of the next year gives 12Y + 14.
            final int monthKey = booking.getBegin().get(Calendar.YEAR) * 12
                    + booking.getBegin().get(Calendar.MONTH);
            // Linear search through the keys; -1 means this month has no card yet.
            final int slot = monthList.indexOf(monthKey);
            if (slot < 0)
            {
                if (monthList.size() == bookingsByMonthMap.length)
                {
                    bookingsByMonthMap = Arrays.copyOf(bookingsByMonthMap,
                            bookingsByMonthMap.length * 2);
                }
                // The new month takes the next free slot, named by its long month name in the
                // default locale, with this booking as its first entry.
                bookingsByMonthMap[monthList.size()] = new BookingsByMonth(
                        booking.getBegin().getDisplayName(Calendar.MONTH, Calendar.LONG,
                                Locale.getDefault()), booking
                );
                monthList.add(monthKey);
            }
            else
            {
                bookingsByMonthMap[slot].addBooking(booking);
            }
        }
    }

    public void setHasMoreData(boolean hasMoreData)
    {
        this.hasMoreData = hasMoreData;
        this.notifyItemChanged(getItemCount() - 2);
    }

    private void setAnimation(MonthCardViewHolder viewToAnimate)
    {
        // Slides the card up from 80 dp below its place to its resting position over 450 ms,
        // slowing toward the end.
        ObjectAnimator slideIn =
                ObjectAnimator.ofFloat(viewToAnimate.rootLayout, "translationY",
                        ResourceUtils.dpToPx(80), 0f);
        slideIn.setInterpolator(new DecelerateInterpolator());
        slideIn.setDuration(450).start();
    }
}
