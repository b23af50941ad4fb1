/*
 * Copies the adapter's location and focusedPosition into a Bundle and back. save writes the
 * superclass state first and then both fields. restore does nothing for a null Bundle; otherwise
 * it reads both fields and then lets the superclass restore its part.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.os.Bundle;

import de.fenvonia.flinkster.rentalModel.ILocation;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class RentalObjectAdapter$$Icepick<T extends de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter$$Icepick.", BUNDLERS);
  @SuppressWarnings({ "unchecked", "MissingPermission" })
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    // The stored Parcelable is cast to ILocation, so only ILocation values may be saved under this
    // key.
    target.location = (ILocation) H.getParcelable(state, "location");
    target.focusedPosition = H.getInt(state, "focusedPosition");

    super.restore(target, state);
  }

  @SuppressWarnings("MissingPermission")
  @Override public void save(T target, Bundle state) {
    super.save(target, state);

    H.putParcelable(state, "location", target.location);
    H.putInt(state, "focusedPosition", target.focusedPosition);
  }

}
