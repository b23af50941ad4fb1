/*
 * Sends analytics for the critical-damage report screen. Its only dependency is an
 * AnalyticManager, which the app component injects in the constructor, and its view type is the
 * base MvpView.
 */
package de.fenvonia.flinkster.damage.damagereport.phone;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory;

import javax.inject.Inject;

public class DamageReportPhonePresenter extends MvpBasePresenter<com.hannesdorfmann.mosby.mvp.MvpView> {

    @Inject
    AnalyticManager analyticManager;

    public DamageReportPhonePresenter() {
        BaseApp.getAppComponent().inject(this);
    }

    public void trackCreateDamageEvent(DamageCategory damageCategory) {
        // Tags the event critical-true, matching the branch DamageCategoriesPresenter takes for
        // critical categories. The category title becomes the event label.
        analyticManager.sendEvent("createDamage", "critical-true", damageCategory.getTitle());

    }

    public void trackScreen(Activity activity, DamageCategory damageCategory) {
        analyticManager.sendScreen(activity, "create damage UI - report damage - critical");
    }
}
