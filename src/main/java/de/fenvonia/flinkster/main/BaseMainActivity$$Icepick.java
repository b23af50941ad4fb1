/*
 * Saves and restores the two @State fields of BaseMainActivity, deepLinkLocation and
 * pendingBookData, to and from a Bundle through Icepick's helper, which prefixes each key with
 * this class's name. save writes the superclass's entries first and then these two. restore
 * returns at once when the bundle is null; otherwise it reads both fields and then hands the
 * bundle to the superclass injector.
 */
package de.fenvonia.flinkster.main;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Generated code from Icepick. Do not modify!
public class BaseMainActivity$$Icepick<T extends de.fenvonia.flinkster.main.BaseMainActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("de.fenvonia.flinkster.main.BaseMainActivity$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.deepLinkLocation = H.getParcelable(state, "deepLinkLocation");
    target.pendingBookData = H.getParcelable(state, "pendingBookData");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "deepLinkLocation", target.deepLinkLocation);
    H.putParcelable(state, "pendingBookData", target.pendingBookData);
  }
}
