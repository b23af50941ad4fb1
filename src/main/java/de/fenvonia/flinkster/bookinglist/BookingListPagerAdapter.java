/*
 * Supplies the two booking tabs to a ViewPager: position 0 shows current bookings and position 1
 * shows past bookings, with titles in the same order.
 */
package de.fenvonia.flinkster.bookinglist;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.melbevan.carsharing.R;

public class BookingListPagerAdapter extends FragmentStatePagerAdapter {

  private String[] titles;

  public BookingListPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    // Titles are read from resources once, and their order must match getItem.
    titles = new String[] {context.getString(R.string.booking_tab_current), context.getString(R.string.booking_tab_past)};
  }

  @Override
  public Fragment getItem(int position) {
    // Any position other than 0 gives the past list; getCount limits positions to 0 and 1.
    if (position == 0) {
      return new CurrentBookingsFragment();
    } else {
      return new PastBookingsFragment();
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles[position];
  }

  @Override
  public int getCount() {
      return 2;
  }
}
