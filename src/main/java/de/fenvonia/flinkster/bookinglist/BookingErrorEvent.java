/*
 * Event object that carries nothing but a booking's uid.
 */
package de.fenvonia.flinkster.bookinglist;

public class BookingErrorEvent {
  private String uid;

  public BookingErrorEvent(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return uid;
  }
}
