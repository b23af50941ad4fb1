/*
 * Shows finished bookings from the first day of the month six months ago, grouped into month cards
 * by PastMonthCardsAdapter. Pages are fetched through CarDataService on an IO thread and delivered
 * on the main thread, where each page is appended to the adapter and its page info handed to
 * updatePaging. A refresh clears the count, the adapter and the paging state; when
 * bookingLoadingPageFinished is called, the scroll listener is removed and the adapter finalises
 * so the last month's sum appears. A try-out account sees the login view instead of bookings.
 */
package de.fenvonia.flinkster.bookinglist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.BookingList;
import de.fenvonia.flinkster.bookingModel.BookingSort;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.BookingChangedEvent;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastBookingsFragment extends AbstractBookingsFragment
{
    @Inject
    CarDataService dataService;

    @Inject
    AnalyticManager analyticManager;

    RelativeLayout progressView;

    private PastMonthCardsAdapter pastAdapter;


    /**
     * Running total of bookings received since the last refresh; refreshBookings reads it to
     * decide whether to start a load itself.
     */
    private int bookingCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields, so it must run before any page load uses dataService or
        // onResume uses analyticManager.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_booking_past, container, false);
        initView(view);
        pastAdapter = new PastMonthCardsAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(pastAdapter);
        progressView = view.findViewById(R.id.progress_view);
        // The spinner stays until a page request completes or fails, both of which call
        // hideProgress.
        showProgress();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the account manager as a listener for account changes.
        accountManager.addAccountChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        analyticManager.sendScreen(this.getActivity(), "booking-list-old");
    }

    @Override
    public int getLoginRequestCode()
    {
        return RequestCode.LOGIN_REQUEST_BOOKING.ordinal();
    }

    @Override
    public ViewGroup getViewContainer()
    {
        return (ViewGroup) rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookingChangedEvent event)
    {
        // don't post this event again ...
        EventBus.getDefault().removeStickyEvent(BookingChangedEvent.class);

        // reload the bookings once a booking has finished
        if (BookingStatus.FINISHED.name().equals(event.getStatus()))
        {
            // Only the FINISHED status triggers a reload; other status changes are ignored here.
            refreshBookings();
        }
    }


    @Override
    protected void loadBookingsPage(Account account, int pageToLoad)
    {
        // Finished bookings starting with the first day of the month six months ago
        Calendar startDate = DateUtils.now();
        // Calendar.set is lenient here, so a negative month rolls into the previous year: in
        // March, MONTH is 2, and 2 - 6 = -4 becomes September of the year before, on day 1 at
        // 00:00:00.
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) - 6, 1, 0, 0, 0);
        // Results come newest first, which PastMonthCardsAdapter depends on when it treats every
        // card followed by another month as complete.
        dataService.getBookings(BookingStatus.FINISHED, startDate, pageToLoad, BookingSort.DESC)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApingErrorSubscriber<BookingList>(getContext())
                {
                    @Override
                    public void onApingError(@NonNull ApingError e)
                    {
                        hideProgress();
                        handleError(e);
                    }

                    @Override
                    public void onCompleted()
                    {
                        hideProgress();
                        updateNoDataView();
                    }

                    @Override
                    public void onNext(BookingList response)
                    {
                        bookingCount += response.getBookings().size();
                        pastAdapter.updateData(response.getBookings());
                        updatePaging(response.getPage());
                    }
                });
    }

    @Override
    protected void refreshBookings(Account account)
    {
        if (account.isTryOutAccount())
        {
            showLoginView();
        }
        else
        {
            hideLoginView();
            // Read before bookingCount is zeroed below, where it would always be zero; a load is
            // started here only when nothing had been loaded before.
            boolean loadNext = getBookingCount() == 0;
            bookingCount = 0;
            pastAdapter.clearAll();
            resetPaging();
            // trigger load next if adapter is empty
            if (loadNext)
            {
                loadNextPage();
            }
        }
    }

    @Override
    protected void bookingLoadingPageFinished()
    {
        // Scrolling no longer requests pages once the listener is off; finalizeData then hides the
        // spinner and shows the last month's sum.
        this.recyclerView.removeOnScrollListener(scrollListener);
        pastAdapter.finalizeData();
    }

    @Override
    protected int getBookingCount()
    {
        return bookingCount;
    }

    @Override
    protected void showProgress()
    {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress()
    {
        progressView.setVisibility(View.GONE);
        // Clears both the swipe gesture's indicator and the flag kept by setRefreshing, so a
        // pull-to-refresh ends together with the page load.
        swipeRefreshLayout.setRefreshing(false);
        setRefreshing(false);
    }
}
