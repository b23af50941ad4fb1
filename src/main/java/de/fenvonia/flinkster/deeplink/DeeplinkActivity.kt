/*
 * Base class for screens opened by a deep link. On creation it runs the subclass's injection,
 * shows the deeplink layout and passes the intent's URI to the subclass parser. The parsed data,
 * which may be null, goes to the subclass's getObservable, and the returned subscription is kept
 * in subscriptions. Subclasses call deeplinkError to fall back to the app's launch screen.
 */
package de.fenvonia.flinkster.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.search.SearchSettings
import de.fenvonia.flinkster.utils.Timeframe
import de.melbevan.carsharing.R
import rx.Subscription
import rx.subscriptions.CompositeSubscription

abstract class DeeplinkActivity<T : IDeepLinkData> : AppCompatActivity() {

    val subscriptions = CompositeSubscription()

    abstract val parser: IDeepLinkParser<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before parsing so that getObservable can already use injected fields, as
        // the map subclass does with its account manager.
        inject()
        setContentView(R.layout.activity_deeplink)
        processDeeplinkData(intent)
    }

    abstract fun inject()
    abstract fun getObservable(deepLinkData: T?): Subscription

    private fun processDeeplinkData(intent: Intent) {
        val data: Uri? = intent.data
        // A null result is passed on unchanged, so each subclass decides how to handle a link it
        // cannot parse.
        val deepLinkData = parser.parserQuery(data)
        subscriptions.add(getObservable(deepLinkData))
    }

    /**
     * Opens the app's launch activity with the given location and stores the given timeframe in the search settings
     */
    protected fun deeplinkError(location: LatLng? = null, timeframe: Timeframe? = null) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.let {
            location?.let { location ->
                intent.putExtra(IntentKeys.DEEP_LINK_LOCATION.name, location)
            }
        }
        // The timeframe goes into SearchSettings even when no launch intent is found. The location
        // extra is added only when both the intent and the location exist.
        timeframe?.let {
            SearchSettings.begin = timeframe.begin
            SearchSettings.end = timeframe.end
        }
        startActivity(intent)
    }
}
