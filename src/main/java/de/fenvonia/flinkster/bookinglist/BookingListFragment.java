/*
 * Host screen for bookings, with two tabs, current and past, each backed by a page fragment from
 * BookingListPagerAdapter. It listens on the default EventBus for BookingChangedEvent, both live
 * and sticky, and switches to the current-bookings tab when a booking was just created or
 * confirmed. It registers on the bus when its view is created and unregisters in onDestroy.
 */
package de.fenvonia.flinkster.bookinglist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.events.BookingChangedEvent;
import de.fenvonia.flinkster.main.MainFragment;
import de.melbevan.carsharing.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingListFragment extends MainFragment {

    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);

        ViewPager viewPager = rootView.findViewById(R.id.pager_bookings);
        BookingListPagerAdapter adapter = new BookingListPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.tabs_bookings);
        tabLayout.setupWithViewPager(viewPager);

        // onCreateView can run again for the same fragment instance, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sticky event posted while this fragment was not receiving is picked up here and
        // removed, so it is acted on only once.
        BookingChangedEvent event = EventBus.getDefault().removeStickyEvent(BookingChangedEvent.class);
        if(event != null) {
            openCurrrentList(event);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_bookings, menu);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public static Fragment newInstance() {
      return new BookingListFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookingChangedEvent event) {
        openCurrrentList(event);
        // The sticky copy is removed as well, so that onResume does not act on the same change a
        // second time.
        EventBus.getDefault().removeStickyEvent(BookingChangedEvent.class);
    }

    private void openCurrrentList(BookingChangedEvent event) {
        // switch to tab depending on status
        if(BookingStatus.CREATED.name().equals(event.getStatus()) || BookingStatus.CONFIRMED.name().equals(event.getStatus())) {
            // Index 0 is the current-bookings tab in BookingListPagerAdapter. Other statuses leave
            // the selected tab unchanged, and status names are matched case-sensitively.
            tabLayout.getTabAt(0).select();
        }
    }

  @StringRes
  @Override
  public int getFragmentTitle() {
    return R.string.action_bookings;
  }
}
