/*
 * Forwards screen views, user actions, privacy choices and lifecycle signals to the Adobe Mobile
 * SDK. The constructor registers the SDK extensions and starts MobileCore with an environment ID
 * picked from the app mode, and setAppMode can swap that ID later. One shared contextData map
 * carries page fields across calls. setCurrentScreen refreshes the map and sends it with
 * trackState, while logEvent sends a copy with the event's arguments added.
 */
package de.fenvonia.flinkster.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.core.os.ConfigurationCompat
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import de.fenvonia.flinkster.api.AppMode
import de.melbevan.carsharing.R

class AdobeAnalyticsController(application: Application, mode: AppMode.Mode) : IAnalyticsController {

    /**
     * Page fields sent with every screen and action; the map stays empty until setAppMode or
     * setCurrentScreen writes to it, so early events carry no page data.
     */
    private val contextData = HashMap<String, String>()

    init {
        MobileCore.setApplication(application)

        UserProfile.registerExtension()
        Analytics.registerExtension()
        Identity.registerExtension()
        Lifecycle.registerExtension()
        Signal.registerExtension()
        Assurance.registerExtension()

        // Configuration is applied in the start callback, so it runs after all extensions above
        // are registered.
        MobileCore.start {
            MobileCore.configureWithAppID(getEnvironmentId(application, mode))
        }
    }

    override fun setAppMode(context: Context, appMode: AppMode.Mode) {
        contextData["page.environment"] = appMode.name
        MobileCore.configureWithAppID(getEnvironmentId(context, appMode))
    }

    override fun setCurrentScreen(context: Context, name: String?) {
        fillContextData(context)
        // A null name is stored as an empty string in the map, but trackState still receives the
        // null name itself.
        contextData["page.screenName"] = name ?: ""
        contextData["page.screenChannel"] = name ?: ""
        MobileCore.trackState(name, contextData)
    }

    override fun logEvent(eventName: String, arguments: Bundle) {
        // Copies the map so the interaction keys stay out of contextData and later screen calls.
        // For example, a Bundle {id=5} adds "interaction.id"="5".
        val data = HashMap<String, String>(contextData)
        arguments.keySet().forEach {
            val key = "interaction.$it"
            // A null Bundle value becomes the text "null" through the string template.
            val value = "${arguments.get(it)}"
            data[key] = value
        }
        MobileCore.trackAction(eventName, data)
    }

    override fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        val privacy = HashMap<String, Any>()
        if (enabled) {
            privacy["global.privacy"] = "optedin"
        } else {
            privacy["global.privacy"] = "optedout"
        }
        // Only the privacy key is merged into the SDK configuration; other settings are left as
        // they are.
        MobileCore.updateConfiguration(privacy)
    }

    override fun resetAnalyticsData() {
    }

    private fun getEnvironmentId(context: Context, mode: AppMode.Mode) =
        when (mode) {
            AppMode.Mode.STANDARD -> context.getString(R.string.analytics_env_id_prod)
            AppMode.Mode.TEST_MODE -> context.getString(R.string.analytics_env_id_dev)
        }

    private fun fillContextData(context: Context) {
        contextData["page.project"] = context.getString(R.string.analytics_project)
        contextData["page.language"] =
            ConfigurationCompat.getLocales(context.resources.configuration)[0].language
        contextData["page.partnerName"] = context.getString(R.string.analytics_partner)
    }

    override fun logLifecycleResume(application: Application) {
        MobileCore.setApplication(application)
        // Null means the lifecycle start carries no extra context data.
        MobileCore.lifecycleStart(null)
    }

    override fun logLifecyclePaused() {
        MobileCore.lifecyclePause()
    }

    override fun loadTrackedWebView(webView: WebView, url: String) {
        // The SDK hands back the URL with visitor info appended. post runs loadUrl on the
        // WebView's own thread, which WebView calls require.
        Identity.appendVisitorInfoForURL(url) {
            webView.post {
                webView.loadUrl(it)
            }
        }
    }
}
