/*
 * Reports this screen to analytics. The constructor asks the app component to fill
 * analyticManager, so trackScreen can use it as soon as the object is built.
 */
package de.fenvonia.flinkster.damage.damagereport.unsafe;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Inject;

public class DamageReportUnsafePresenter extends MvpBasePresenter<com.hannesdorfmann.mosby.mvp.MvpView> {

  @Inject AnalyticManager analyticManager;

  public DamageReportUnsafePresenter() {
    BaseApp.getAppComponent().inject(this);
  }

  public void trackScreen(Activity activity) {
    analyticManager.sendScreen(activity, "unsafe-true");
  }
}
