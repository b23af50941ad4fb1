/*
 * Handles a car deep link for a signed-in user by running three nested lookups: the rental object
 * by car id, its availabilities, then the area they name. The result opens ConfirmBookingActivity
 * with a book request holding the car and area ids. A missing account, a missing id or a failure
 * at any stage is logged and ends in deeplinkError.
 */
package de.fenvonia.flinkster.deeplink

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.booking.ConfirmBookingActivity
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import timber.log.Timber
import galrofen.de.broker.model.book.BookRequest
import javax.inject.Inject

class CarDeeplinkActivity : DeeplinkActivity<CarDeeplinkData>() {

    @Inject
    lateinit var carDataService: CarDataService
    @Inject
    lateinit var accountManager: AccountManager

    override fun inject() {
        BaseApp.getAppComponent().inject(this)
    }

    override val parser: IDeepLinkParser<CarDeeplinkData> get() = CarDeeplinkParser()

    override fun getObservable(deepLinkData: CarDeeplinkData?): Subscription {
        // Without a current account nothing is looked up; the subscription to an empty observable
        // exists only to satisfy the return type.
        if (accountManager.current == null) {
            deeplinkError()
            return Observable.empty<Any>().subscribe()
        }
        // A null deep-link object yields a null id here, which the subscriber turns into
        // deeplinkError.
        return Observable.just(deepLinkData?.carId).subscribe(
                {
                    if (it != null) {
                        handleDeeplinkData(it)
                    } else {
                        deeplinkError()
                    }
                }, {
            Timber.e(it)
            deeplinkError()
        })
    }

    private fun handleDeeplinkData(carId: String) {
        // Only this outer subscription goes into subscriptions; the availability and area lookups
        // are subscribed inside its callback.
        subscriptions.add(carDataService.getRentalObjectById(carId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ rentalObject ->
                    carDataService.getRentalObjectAvailabilities(carId, null, null)
                            .subscribe({ availabilities ->
                                carDataService.getAreaById(availabilities.areaId).subscribe({ area ->
                                    ConfirmBookingActivity.start(this, BookRequest().apply {
                                        rentalObjectUid = carId
                                        areaUid = area.areaUid
                                    }, FlinksterRentalObject(rentalObject = rentalObject), area, true)
                                }, { Timber.e(it); deeplinkError() })
                            }, { Timber.e(it); deeplinkError() })
                }, { Timber.e(it); deeplinkError() }))
    }
}
