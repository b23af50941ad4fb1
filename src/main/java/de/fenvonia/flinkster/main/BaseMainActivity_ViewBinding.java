/*
 * Binds BaseMainActivity's fragmentContainer to the view with id fragment_container;
 * findRequiredView throws if that view is missing. unbind clears the field and the stored target,
 * so a second unbind throws IllegalStateException.
 */
package de.fenvonia.flinkster.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.melbevan.carsharing.R;

public class BaseMainActivity_ViewBinding implements Unbinder {
  private BaseMainActivity target;

  @UiThread
  public BaseMainActivity_ViewBinding(BaseMainActivity target, View source) {
    this.target = target;

    target.fragmentContainer = Utils.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
  }
}
