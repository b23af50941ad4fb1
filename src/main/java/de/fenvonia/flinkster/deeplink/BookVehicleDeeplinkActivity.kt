/*
 * Handles a booking deep link by getting a location, taken from the link or read from the device's
 * last known position once fine-location permission is granted. It then loads rentable points for
 * that location and the link's timeframe, and picks the rental object whose provider id appears in
 * the link's id. From that it composes a book request and opens ConfirmBookingActivity. The device
 * lookup reports through a shared PublishSubject, and every failure ends in deeplinkError.
 */
package de.fenvonia.flinkster.deeplink

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.booking.ConfirmBookingActivity
import de.fenvonia.flinkster.booking.delegates.ApiClientHelper
import de.fenvonia.flinkster.commission.CommissionPartnerHolder
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint
import de.fenvonia.flinkster.utils.TimeoutHolder
import de.melbevan.carsharing.R
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

class BookVehicleDeeplinkActivity : DeeplinkActivity<BookVehicleDeepLinkData>() {

    @Inject
    lateinit var analyticManager: AnalyticManager

    @Inject
    lateinit var carDataService: CarDataService

    override val parser: IDeepLinkParser<BookVehicleDeepLinkData> get() {
        return BookVehicleDeepLinkParser()
    }

    /**
     * Each location emitted by ensureLocation is handled with the same deep-link data; a failed
     * lookup, such as an unavailable location, is logged and reported instead.
     */
    override fun getObservable(deepLinkData: BookVehicleDeepLinkData?): Subscription {
        return ensureLocation(deepLinkData)
                .subscribe({
                    handleDeepLinkData(deepLinkData, it)
                },
                        {
                            Timber.e(it)
                            deeplinkError()
                        })
    }

    override fun inject() {
        BaseApp.getAppComponent().inject(this)
    }

    /**
     * Carries the device location from defaultLocation to the subscriber set up in getObservable;
     * a PublishSubject delivers only to subscribers present when it emits, and after onError it
     * emits nothing more.
     */
    private val locationSubject = PublishSubject.create<LatLng>()
    private val LOCATION_PERMISSION_REQUEST = 12
    /**
     * Once ApiClientHelper hands over a client, emits the last known position only if the fused
     * provider reports location available and a last location exists; otherwise the subject fails.
     */
    private fun defaultLocation() {
        ApiClientHelper(this) { bundle, client ->
            if (LocationServices.FusedLocationApi.getLocationAvailability(client)?.isLocationAvailable == true &&
                    LocationServices.FusedLocationApi.getLastLocation(client) != null) {
                val lastLocation = LocationServices.FusedLocationApi.getLastLocation(client)
                val location = LatLng(lastLocation.latitude, lastLocation.longitude)
                locationSubject.onNext(location)
            } else {
                locationSubject.onError(Exception("Location is not available"))
            }
        }.onStart()
    }

    private fun showDeniedForLocation() {
        Timber.e("Location denied by user")
        deeplinkError()
    }

    /**
     * When permission is missing, the answer arrives later in onRequestPermissionsResult, which
     * either resumes with defaultLocation or gives up.
     */
    private fun defaultLocationWithCheck() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            defaultLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_REQUEST)
        }
    }

    private fun handleDeepLinkData(deepLinkData: BookVehicleDeepLinkData?, location: LatLng) {
        // The partner is stored in CommissionPartnerHolder, wrapped in a TimeoutHolder, only when
        // the link names one; analytics gets that name or the unknown_commission_partner string.
        val commissionPartner = deepLinkData?.commissionPartner?.also {
            CommissionPartnerHolder.getInstance().setCommissionPartner(TimeoutHolder(deepLinkData?.commissionPartner))
        } ?: getString(R.string.unknown_commission_partner)
        analyticManager.sendEvent("DeepLink", commissionPartner)
        if (deepLinkData == null) {
            deeplinkError(location, deepLinkData?.timeframe)
        } else {
            // A missing rental object id also ends in deeplinkError; without a timeframe, begin
            // and end are passed as null.
            deepLinkData.rentalObjectId?.let { rentalObjectId ->
                subscriptions.add(carDataService
                        .getRentables(100, location, deepLinkData.timeframe?.begin, deepLinkData.timeframe?.end,
                                null, null, null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ flinksterRentalPoints ->
                            val area = carDataService.getAreaByUrl(flinksterRentalPoints[0])
                            // Only the first returned rental point is used, for the area, the
                            // matching object and the booking screen.
                            val flinksterRentalObject = findRentalObjectFromId(flinksterRentalPoints[0], rentalObjectId)
                            val rentalObject = carDataService.getRentalObject(flinksterRentalObject)
                            // Added to the same subscriptions so onDestroy cancels it too; no
                            // scheduler is set here, so the booking screen starts on whatever
                            // thread the composed request emits on.
                            subscriptions.add(carDataService.composeBookRequest(area, rentalObject).subscribe({
                                ConfirmBookingActivity.start(this@BookVehicleDeeplinkActivity, it, flinksterRentalObject, flinksterRentalPoints[0],
                                        deepLinkData.timeframe, true)
                            }, {
                                Timber.e(it)
                                deeplinkError(location, deepLinkData.timeframe)
                            }))
                        }, {
                            Timber.e(it)
                            deeplinkError(location, deepLinkData.timeframe)
                        }))
            } ?: deeplinkError(location, deepLinkData.timeframe)
        }
    }

    /**
     * Matches when providerRentalObjectId is a substring of the link's id, so a link id abc-42
     * matches provider id 42; objects without a provider id never match, and first throws
     * NoSuchElementException if none does.
     */
    private fun findRentalObjectFromId(flinksterRentalPoint: FlinksterRentalPoint,
                                       rentalObjectId: String): FlinksterRentalObject {
        return flinksterRentalPoint.rentalObjects.first {
            it.providerRentalObjectId?.let { id -> rentalObjectId.contains(id) } == true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests still running so no callback opens the booking screen after the
        // activity is gone.
        subscriptions.unsubscribe()
    }

    // Falls back to the device location when the deep link carries none
    private fun ensureLocation(deeplinkData: BookVehicleDeepLinkData?): Observable<LatLng> {
        // A null data object also takes the device-location path; the subject is returned right
        // after the lookup starts, so it only reaches getObservable's subscriber if it emits after
        // that subscription.
        if (deeplinkData == null || deeplinkData.location == null) {
            defaultLocationWithCheck()
            return locationSubject
        } else {
            return Observable.just(deeplinkData.location)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults, as Android delivers for a cancelled request, counts as
            // denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                defaultLocation()
            } else {
                showDeniedForLocation()
            }
        }
    }
}
