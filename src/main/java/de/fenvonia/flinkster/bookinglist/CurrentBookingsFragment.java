/*
 * Lists the user's current bookings, those with status CONFIRMED or CREATED, loading them page by
 * page from CarDataService into a CurrentBookingsAdapter. It implements the paging hooks of its
 * superclass: loading a page, clearing on refresh, and stopping the footer spinner when loading
 * ends. While the fragment lives it listens on EventBus. A BookingChangedEvent removes, updates or
 * appends a row, and a BookingErrorEvent shakes the matching card. Try-out accounts see the login
 * view and no request is sent.
 */
package de.fenvonia.flinkster.bookinglist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.BookingList;
import de.fenvonia.flinkster.bookingModel.BookingSort;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.BookingChangedEvent;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.melbevan.carsharing.R;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CurrentBookingsFragment extends AbstractBookingsFragment {

    /**
     * The status filter sent with every page request.
     */
    public static final BookingStatus[] BOOKING_STATUS = {BookingStatus.CONFIRMED, BookingStatus.CREATED};

    CurrentBookingsAdapter adapter;
    RelativeLayout progressView;

    @Inject
    CarDataService carDataService;
    @Inject
    Context appContext;
    @Inject
    AnalyticManager analyticManager;

    public CurrentBookingsFragment() {
        super();
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        View view = inflater.inflate(R.layout.booking_list, parent, false);
        initView(view);
        // Starts with an empty list, which loadBookingsPage fills. The child fragment manager is
        // passed so that dialogs opened from cards are owned by this fragment.
        adapter = new CurrentBookingsAdapter(getChildFragmentManager(), new ArrayList<IBooking>());
        recyclerView.setAdapter(adapter);

        final SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the card in place, and only the
        // adapter's own shake or timeframe animation is visible.
        animator.setSupportsChangeAnimations(false);

        progressView = (RelativeLayout) view.findViewById(R.id.progress_view);
        // The guard prevents registering twice if the view is recreated while the registration
        // from an earlier onCreateView is still active; it lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticManager.sendScreen(getActivity(), "booking-list-current");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void refreshBookings(Account paramAccount) {
        // Whether the list was empty is taken before clearing, because clearBookings empties it.
        // Only in that case is the next page loaded directly from here.
        final boolean isEmpty = adapter.bookings.size() == 0;
        adapter.clearBookings();
        adapter.stopLoadingAnimation();
        resetPaging();

        if (isEmpty) {
            loadNextPage();
        }
    }

    @Override
    public int getLoginRequestCode() {
        return RequestCode.LOGIN_REQUEST_BOOKING.ordinal();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookingChangedEvent bookingChangedEvent) {
        // clear the pending sticky event
        EventBus.getDefault().removeStickyEvent(BookingChangedEvent.class);

        // A message of 0 means the event carries no message to show.
        if (bookingChangedEvent.getMessage() != 0) {
            showMessage(bookingChangedEvent.getMessage());
        }
        // For a finished or cancelled booking, its row is removed at index + 1. If other bookings
        // remain, the method returns without a refresh. If the list became empty, or no uid
        // matched, it falls through to refreshBookings below.
        if (BookingStatus.FINISHED.name().equals(bookingChangedEvent.getStatus())
                || BookingStatus.CANCELLED.name().equals(bookingChangedEvent.getStatus())) {
            for (int i = 0; i < adapter.bookings.size(); i++) {
                if (adapter.bookings.get(i).getUid().equals(bookingChangedEvent.getUid())) {
                    adapter.bookings.remove(i);
                    adapter.notifyItemRemoved(i + 1);
                    if (adapter.bookings.size() == 0) {
                        break;
                    }
                    return;
                }
            }
        } else if (BookingStatus.CREATED.name().equals(bookingChangedEvent.getStatus())
                || BookingStatus.CONFIRMED.name().equals(bookingChangedEvent.getStatus())) {
            // indexOf relies on the booking's equals. A match is updated in place through the
            // adapter's IBooking payload. A new booking is appended at position size, for example
            // index 2 and position 3 when the list grows to 3. The first booking also updates the
            // no-data view.
            IBooking booking = bookingChangedEvent.getBooking();
            if (booking != null) {
                int index = adapter.bookings.indexOf(booking);
                if (index != -1) {
                    adapter.notifyItemChanged(index + 1, booking);
                    return;
                } else {
                    adapter.bookings.add(booking);
                    adapter.notifyItemInserted(adapter.bookings.size());
                    if (adapter.bookings.size() == 1) {
                        updateNoDataView();
                    }
                }
            }
        }

        // Reached by every case above that did not return, including events with any other status.
        refreshBookings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookingErrorEvent event) {
        // Uids are compared without regard to case. Only the first matching row receives the event
        // as a payload, which the adapter turns into a card shake.
        for (int i = 0; i < adapter.bookings.size(); i++) {
            if (adapter.bookings.get(i).getUid().equalsIgnoreCase(event.getUid())) {
                adapter.notifyItemChanged(i + 1, event);
                break;
            }
        }
    }

    @Override
    protected void loadBookingsPage(Account account, int page) {
        // The footer spinner is shown only for pages after the first.
        if (page > 0) {
            adapter.startLoadingAnimation();
        }

        if (account.isTryOutAccount()) {
            showLoginView();
        } else {
            hideLoginView();
            // Fetches in ascending sort order on the io scheduler and handles results on the main
            // thread.
            carDataService.getBookings(BOOKING_STATUS, page, BookingSort.ASC).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApingErrorSubscriber<BookingList>(getContext()) {
                        @Override
                        public void onApingError(@NonNull ApingError error) {
                            hideProgress();
                            handleError(error);
                        }

                        @Override
                        public void onCompleted() {
                            hideProgress();
                            updateNoDataView();
                        }

                        @Override
                        public void onNext(BookingList responseList) {
                            // New bookings are appended, then the paging state is advanced with
                            // the page number from the response.
                            adapter.addItems(responseList.getBookings());
                            updatePaging(responseList.getPage());
                        }
                    });
        }
    }

    @Override
    protected void bookingLoadingPageFinished() {
        // The scroll listener is removed, so scrolling no longer requests pages.
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.stopLoadingAnimation();
    }

    @Override
    protected int getBookingCount() {
        // Counts bookings only, without the hint and footer rows.
        return adapter.getBookingCount();
    }

    @Override
    public ViewGroup getViewContainer() {
        return (ViewGroup) (rootView);
    }

    @Override
    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every loading indicator together: the full-screen progress view, the footer spinner,
     * the swipe refresh, and the inherited refreshing flag.
     */
    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        adapter.stopLoadingAnimation();
        swipeRefreshLayout.setRefreshing(false);
        setRefreshing(false);
    }
}
