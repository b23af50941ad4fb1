package de.fenvonia.flinkster.api.utils

import android.content.res.Resources
import de.melbevan.carsharing.R

open class BaseUrlService(private val resources: Resources) {
    /**
     * Open so it can be overridden. Test mode picks the demo API URL resource.
     */
    open fun getBaseUrl(isTestMode: Boolean): String {
        val baseUrlId = if (isTestMode) {
            R.string.hal_api_3_url_demo
        } else {
            R.string.hal_api_3_url
        }
        // The system property hal3.url, where set, replaces the resource URL (as aping.endpoint does for ApingMode).
        return System.getProperty("hal3.url") ?: resources.getString(baseUrlId)
    }
}
