/*
 * RecyclerView adapter that shows the bookings between a top hint row at position 0 and a footer
 * row at the end. Booking index i therefore sits at adapter position i + 1, and the item count is
 * the number of bookings plus 2. Full binds hand each booking to a free-floating or stationary
 * view builder. Binds that carry a payload either shake the card (BookingErrorEvent) or replace
 * the booking and animate only its timeframe (IBooking). The footer's progress bar follows the
 * isLoading flag, which is toggled by the start and stop loading methods.
 */
package de.fenvonia.flinkster.bookinglist;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.animation.AnimationUtils;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.melbevan.carsharing.R;

import java.util.List;

public class CurrentBookingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list is public and is also changed directly by CurrentBookingsFragment, so every
     * outside change must be followed by a notify call at index + 1.
     */
    public List<IBooking> bookings;
    private FragmentManager fragmentManager;
    /**
     * Read only when the footer row is bound.
     */
    private boolean isLoading = false;

    public CurrentBookingsAdapter(FragmentManager fragmentManager, List<IBooking> bookings) {
        this.fragmentManager = fragmentManager;
        this.bookings = bookings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer and top hint rows both use FooterHolder but inflate different layouts; every
        // other row is a BookingViewHolder.
        if (viewType == ViewType.FOOTER.ordinal()) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.footer_item, parent, false);
            return new FooterHolder(view);
        } else if(viewType == ViewType.TOP_HINT.ordinal()) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.top_hint_item, parent, false);
            return new FooterHolder(view);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.booking_item, parent, false);
            return new BookingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the last payload counts. If that payload is neither handled type, or the holder is
        // not a booking row, the method falls back to a full bind.
        if (payloads != null && payloads.size() != 0) {
            final Object payload = payloads.get(payloads.size() - 1);
            if(payload != null && holder instanceof BookingViewHolder) {
                if (payload instanceof BookingErrorEvent) {
                    AnimationUtils.cardShake(holder.itemView);
                    return;
                } else if(payload instanceof IBooking) {
                    final IBooking booking = (IBooking) payload;
                    // The new booking is first filled from the stored one and then replaces it.
                    // Example: position 3 maps to list index 2.
                    booking.fill(bookings.get(position - 1));
                    bookings.set(position - 1, booking);
                    StationaryBookingViewBuilder bookingViewBuilder;
                    if(booking.isFreeFloating()) {
                        bookingViewBuilder = new FreeFloatingBookingViewBuilder();
                    } else {
                        bookingViewBuilder = new StationaryBookingViewBuilder();
                    }
                    bookingViewBuilder.setAdapterPosition(this, position - 1);
                    final StationaryBookingViewBuilder viewBuilder = bookingViewBuilder;
                    // Only the timeframe view is animated and rebuilt; the rest of the card stays
                    // as it was.
                    AnimationUtils.switchTimeframe(holder.itemView.findViewById(R.id.timeframe), new Runnable() {
                        @Override
                        public void run() {
                            viewBuilder.setTimeframeView(holder.itemView);
                        }
                    });
                    return;
                }
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookingViewHolder) {
            BookingViewHolder bookingViewHolder = (BookingViewHolder) holder;
            // Position 0 is the top hint, so the booking for position p is at list index p - 1.
            final IBooking booking = bookings.get(position - 1);
            StationaryBookingViewBuilder bookingViewBuilder;
            if(booking.isFreeFloating()) {
                bookingViewBuilder = new FreeFloatingBookingViewBuilder();
            } else {
                bookingViewBuilder = new StationaryBookingViewBuilder();
            }
            bookingViewBuilder.setAdapterPosition(this, position - 1);
            bookingViewBuilder.createBookingView(bookingViewHolder.itemView, fragmentManager);
        } else if (holder.getItemViewType() == ViewType.FOOTER.ordinal() ) {
            ProgressBar view = (ProgressBar) holder.itemView.findViewById(R.id.loadingView);
            view.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the top hint and the footer; an empty list still gives 2.
        return bookings.size() + 2;
    }

    public int getBookingCount() {
        return bookings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. With no bookings the count is 2, so position 0 is the hint
        // and position 1 is the footer. Every row in between is given the FL type.
        if (position == getItemCount() - 1) {
            return ViewType.FOOTER.ordinal();
        } else if (position == 0) {
            return ViewType.TOP_HINT.ordinal();
        } else {
            return ViewType.FL.ordinal();
        }
    }

    /**
     * The ordinals serve as the int view types, so getItemViewType and onCreateViewHolder stay
     * consistent as long as both use this enum.
     */
    private enum ViewType {
        C2G, MC, FL, FOOTER, TOP_HINT
    }

    public void addItems(List<IBooking> bookings) {
        // The new rows start one past the last booking because of the hint row. Example: with 5
        // bookings, new items start at position 6.
        int positionStart = getBookingCount() + 1;
        this.bookings.addAll(bookings);
        // A start position of 1 means the list had no bookings, which is handled with a full
        // refresh.
        if (positionStart == 1) {
            // list was empty before, rebind all views
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(positionStart, bookings.size());
        }
    }

    static class BookingViewHolder extends RecyclerView.ViewHolder {
        BookingViewHolder(View v) {
            super(v);
        }
    }

    public void stopLoadingAnimation() {
        isLoading = false;
        // The footer update is posted to the calling thread's Handler, so the notification runs in
        // a later message, outside any layout or scroll pass in progress. The footer position is
        // computed only when the posted message runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    public void startLoadingAnimation() {
        isLoading = true;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    /**
     * Only the bookings are removed; the hint and footer rows remain, so the count drops to 2.
     */
    public void clearBookings() {
        bookings.clear();
        notifyDataSetChanged();
    }
}
