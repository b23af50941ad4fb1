/*
 * Click handler that opens a route to a fixed location and then records which screen the tap came
 * from. Its analytics manager is injected when the listener is constructed, before any click
 * arrives.
 */
package de.fenvonia.flinkster.bottomsheet

import android.view.View

import com.google.android.gms.maps.model.LatLng

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.analytics.RouteLabel
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener

import javax.inject.Inject

class LocationRouteListener(private val location: LatLng) : SynchronizedOnClickListener() {

    @Inject
    lateinit var analyticManager: AnalyticManager

    init {
        // Injection must run here because analyticManager is lateinit and reading it before it is
        // set throws.
        BaseApp.getAppComponent().inject(this)
    }

    override fun click(button: View) {
        IntentStarter.startGoogleRoute(button.context, location)

        // The view's tag chooses the analytics labels; a tag matching no RouteLabel value still
        // starts the route but sends no event.
        when (button.tag) {
            RouteLabel.VEHICLE_BOTTOMSHEET ->
                analyticManager.sendEvent("button_tap", "route_to_vehicle", "bottomsheet")

            RouteLabel.VEHICLE_MY_STATION ->
                analyticManager.sendEvent("button_tap", "route_to_vehicle", "my_station")

            RouteLabel.VEHICLE_CURRENT_BOOKINGS ->
                analyticManager.sendEvent("button_tap", "route_to_vehicle", "current_bookings")

            RouteLabel.STATION_CURRENT_BOOKINGS ->
                analyticManager.sendEvent("button_tap", "route_to_station", "current_bookings")

            else -> {
            }
        }
    }

}
