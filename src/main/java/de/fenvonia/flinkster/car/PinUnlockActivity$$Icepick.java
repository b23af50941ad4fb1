/*
 * Saves and restores PinUnlockActivity's tryCount field in a Bundle, so the remaining PIN attempts
 * survive the activity being recreated. The activity calls save from onSaveInstanceState and
 * restore from onCreate through Icepick.
 */
package de.fenvonia.flinkster.car;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PinUnlockActivity$$Icepick<T extends PinUnlockActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("de.fenvonia.flinkster.car.PinUnlockActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // On a first launch there is no saved bundle, so tryCount keeps its initial value of 3.
    if (state == null) return;
    target.tryCount = H.getInt(state, "tryCount");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // The key is prefixed with this class's name by the helper, so it does not clash with other
    // saved entries in the same bundle.
    H.putInt(state, "tryCount", target.tryCount);
  }
}
