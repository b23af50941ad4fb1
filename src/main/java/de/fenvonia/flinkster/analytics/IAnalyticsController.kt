/*
 * Contract for an analytics backend. It covers app mode, screen views, named events with Bundle
 * arguments, the collection opt-in, lifecycle pause and resume, and loading tracked pages into a
 * WebView.
 */
package de.fenvonia.flinkster.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import de.fenvonia.flinkster.api.AppMode

interface IAnalyticsController {

    fun setAppMode(context: Context, appMode: AppMode.Mode)

    fun logEvent(eventName: String, arguments: Bundle)

    fun setAnalyticsCollectionEnabled(enabled: Boolean)

    fun resetAnalyticsData()

    fun setCurrentScreen(context: Context, name: String?)

    fun logLifecycleResume(application: Application)

    fun logLifecyclePaused()

    fun loadTrackedWebView(webView: WebView, url: String)
}
