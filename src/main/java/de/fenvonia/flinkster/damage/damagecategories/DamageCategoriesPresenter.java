/*
 * Drives the damage-category screen. It fetches the category list through HAL3Client for the
 * current account, shows either the list or the error on the attached view, and sends a category
 * tap to one of two report screens. The app component injects the dependencies inside the
 * constructor, so they are set before any other method can run. The server reply arrives later
 * through a one-shot ResponseReceiver, so the view may have detached by the time it comes.
 */
package de.fenvonia.flinkster.damage.damagecategories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.damage.ListDamageCategoriesRequest;
import de.fenvonia.flinkster.api.hal3.damage.ListDamageCategoriesResponse;
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategories;
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;

import javax.inject.Inject;

public class DamageCategoriesPresenter extends MvpBasePresenter<DamageCategoriesView> {

    @Inject
    HAL3Client hal3Client;

    @Inject
    AccountManager accountManager;

    @Inject
    AnalyticManager analyticManager;

    public DamageCategoriesPresenter() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * Needs an attached view, because getView() is called for the loading state before anything is
     * checked. The account is read once, at the moment of the call.
     */
    public void loadDamageCategories() {
        getView().showLoading();
        Account account = accountManager.getCurrent();
        hal3Client.listDamageCategories(new ListDamageCategoriesRequest(), new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before doing anything else, so each call handles
                // exactly one reply.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                // If the view detached while the request ran, the reply is dropped and the screen
                // stays as it was.
                if (isViewAttached()) {
                    // A reply with no REQUEST_SUCCEEDED extra counts as a failure and takes the
                    // error branch.
                    if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                        ListDamageCategoriesResponse response = (ListDamageCategoriesResponse) intent.getSerializableExtra("RESULT");
                        DamageCategories categories = response.getDamageCategories();

                        getView().showContent();
                        getView().setData(categories);
                    } else {
                        HAL3Error halError = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
                        getView().showError(halError);
                    }
                }
            }
        }, account);
    }

    /**
     * Critical categories open the phone report screen and all others open the in-app report form.
     * Both screens get the same rental object and category.
     */
    public void onDamageCategoryClicked(FlinksterRentalObject rentalObject, DamageCategory category) {
        if(category.isCritical()) {
            DamageReportPhoneActivity.Companion.start(getView().getActivity(), rentalObject, category);
        } else {
            DamageReportActivity.Companion.start(getView().getActivity(), rentalObject, category);
        }
    }

    public void trackScreen(Activity activity) {
        analyticManager.sendScreen(activity, "create damage UI - damage category");
    }
}
