/*
 * Copies the six @State fields of a ConfirmBookingActivity into a Bundle and back through the
 * Injector.Helper H, which is built with this class's qualified name and the shared BUNDLERS map.
 * save lets the superclass write first and then puts each field; restore reads each field back,
 * casting parcelables to their declared types, and then hands on to the superclass. The key
 * strings used in save and restore must match one for one.
 */
package de.fenvonia.flinkster.booking;

import android.os.Bundle;

import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.utils.Timeframe;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import galrofen.de.broker.model.book.BookRequest;

public class ConfirmBookingActivity$$Icepick<T extends ConfirmBookingActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("de.fenvonia.flinkster.booking.ConfirmBookingActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means first creation, so the target keeps the values it already has.
    if (state == null) {
      return;
    }
    target.descriptionText = H.getCharSequence(state, "descriptionText");
    target.flinksterRentalObject = (FlinksterRentalObject) H.getParcelable(state, "flinksterRentalObject");
    target.location = (ILocation) H.getParcelable(state, "location");
    target.timeframe = (Timeframe) H.getParcelable(state, "timeframe");
    target.isAvailable = H.getBoolean(state, "isAvailable");
    target.bookRequest = (BookRequest) H.getParcelable(state, "bookRequest");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putCharSequence(state, "descriptionText", target.descriptionText);
    H.putParcelable(state, "flinksterRentalObject", target.flinksterRentalObject);
    H.putParcelable(state, "location", target.location);
    H.putParcelable(state, "timeframe", target.timeframe);
    H.putBoolean(state, "isAvailable", target.isAvailable);
    H.putParcelable(state, "bookRequest", target.bookRequest);
  }
}
