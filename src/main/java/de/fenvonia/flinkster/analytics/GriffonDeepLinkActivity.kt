/*
 * Handles this deep link by ignoring its data and opening the app's launch activity.
 */
package de.fenvonia.flinkster.analytics

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.deeplink.DeeplinkActivity
import de.fenvonia.flinkster.deeplink.IDeepLinkParser
import rx.Observable
import rx.Subscription

class GriffonDeepLinkActivity : DeeplinkActivity<GriffonDeepLinkData>() {

    override fun inject() {
        BaseApp.getAppComponent().inject(this)
    }

    /**
     * Each read of the property creates a new parser.
     */
    override val parser: IDeepLinkParser<GriffonDeepLinkData>
        get() = GriffonDeepLinkParser()

    override fun getObservable(deepLinkData: GriffonDeepLinkData?): Subscription {
        // Emits a single item, so the launch intent is started exactly once per subscription.
        return Observable.just(Unit)
            .subscribe {
                startActivity(packageManager.getLaunchIntentForPackage(packageName))
            }
    }
}
