/*
 * Loads a rental object's damage list for a DamageView and passes the outcome to the view.
 * loadDamages either follows the damage link the rental object already has or first fetches the
 * full rental object to find it, runs the request on the io scheduler and delivers results on the
 * main thread. Results are dropped if the view has detached in the meantime.
 */
package de.fenvonia.flinkster.damage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import galrofen.de.broker.model.damage.DamageList;
import galrofen.de.broker.model.proposal.RentalObject;

public class DamagePresenter extends MvpBasePresenter<DamageView> {

    @Inject
    CarDataService dataService;

    @Inject
    AnalyticManager analyticManager;

    public DamagePresenter() {
        BaseApp.getAppComponent().inject(this);
    }

    public void trackScreen(final Activity activity) {
        analyticManager.sendScreen(activity, "damages");
    }

    /**
     * Needs an attached view at call time, since showLoading and the subscriber's Context come
     * from getView() without a check.
     */
    public void loadDamages(FlinksterRentalObject rentalObject) {
        getView().showLoading();
        // With a known damage link one request is made; otherwise the rental object is fetched
        // first and its damages href used, giving two chained requests.
        Observable<DamageList> observable = (rentalObject.getDamageLink() != null) ?
                dataService.getDamageList(rentalObject.getDamageLink())
                : dataService.getRentalObject(rentalObject).flatMap(new Func1<RentalObject, Observable<DamageList>>() {
            @Override
            public Observable<DamageList> call(RentalObject rentalObject) {
                return dataService.getDamageList(rentalObject.getLinks().getDamages().getHref());
            }
        });
        // subscribeOn io keeps the network calls off the main thread; observeOn main lets the
        // callbacks touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApingErrorSubscriber<DamageList>(getView().getContext()) {
            @Override
            public void onApingError(@NonNull final ApingError error) {
                // Guards against callbacks arriving after the activity has detached.
                if (isViewAttached()) {
                    getView().showError(error);
                }
            }

            @Override
            public void onNext(final DamageList damageList) {
                if (isViewAttached()) {
                    // An empty list goes to showNoDamage instead of an empty list; for example 0
                    // damages calls showNoDamage, while 3 call showContent and then setData.
                    if (damageList.getDamages().size() > 0) {
                        getView().showContent();
                        getView().setData(damageList);
                    } else {
                        getView().showNoDamage();
                    }
                }
            }
        });
    }
}
