/*
 * Groups the bookings of one month and keeps a running total of their past cost, updated as each
 * booking is added. The currency comes from the latest booking that reports one.
 */
package de.fenvonia.flinkster.bookinglist;

import de.fenvonia.flinkster.bookingModel.IBooking;

import java.util.ArrayList;

public class BookingsByMonth {
  private ArrayList<IBooking> bookings = new ArrayList<>();
  /**
   * Stays empty until some booking has a currency. An empty code from a later booking does not
   * overwrite an earlier one.
   */
  private String currency = "";
  private double currentSum;
  private final String month;

  public BookingsByMonth(String month, IBooking booking) {
    this.month = month;
    bookings.add(booking);
    updateSum(booking);
  }

  public void addBooking(IBooking booking) {
    bookings.add(booking);
    updateSum(booking);
  }

  private void updateSum(IBooking booking) {
    BookingListUtil instance = BookingListUtil.INSTANCE;
    currentSum += instance.calculateTotalPastCost(booking.getPrices());
    String currencyCode = instance.determineCurrency(booking.getPrices());
    if (!currencyCode.equals("")) {
      this.currency = currencyCode;
    }
  }

  public String getMonth() {
    return month;
  }

  public double getCurrentSum() {
    return currentSum;
  }

  /**
   * Returns the live list; adding to it directly skips the sum and currency update.
   */
  public ArrayList<IBooking> getBookings() {
    return bookings;
  }

  public String getCurrency() {
    return currency;
  }

}
