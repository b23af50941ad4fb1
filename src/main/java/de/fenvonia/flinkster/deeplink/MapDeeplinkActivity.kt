/*
 * Handles map deep links. It parses lat and lon from the URI and opens FordActivity with that
 * location. Missing or unparsable coordinates, and stream errors, fall back to deeplinkError with
 * no arguments.
 */
package de.fenvonia.flinkster.deeplink

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.BaseApp
import de.melbevan.carsharing.FordActivity
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.IntentKeys
import javax.inject.Inject
import rx.Observable
import rx.Subscription
import timber.log.Timber

class MapDeeplinkActivity : DeeplinkActivity<MapDeeplinkData>() {

    @Inject
    lateinit var accountManager: AccountManager

    /**
     * The getter builds a new parser on each read, and the base class reads it once per creation.
     */
    override val parser: IDeepLinkParser<MapDeeplinkData>
        get() = MapDeeplinkParser()

    override fun inject() {
        BaseApp.getAppComponent().inject(this)
    }

    override fun getObservable(deepLinkData: MapDeeplinkData?): Subscription {
        // just emits the nullable location once, synchronously on subscribe, so a null location
        // reaches the first handler and not the error handler.
        return Observable.just(deepLinkData?.location).subscribe(
            { location ->
                location?.let {
                    handleDeepLinkData(it)
                } ?: kotlin.run {
                    deeplinkError()
                }
            },
            {
                Timber.e(it)
                deeplinkError()
            }
        )
    }

    private fun handleDeepLinkData(location: LatLng) {
        val intent = Intent(this, FordActivity::class.java)
        intent.putExtra(IntentKeys.DEEP_LINK_LOCATION.name, location)
        // When no account is current, the try-out account is switched in before the map screen
        // starts.
        if (accountManager.current == null) {
            accountManager.switchToTryOutAccount()
        }
        startActivity(intent)
    }
}
