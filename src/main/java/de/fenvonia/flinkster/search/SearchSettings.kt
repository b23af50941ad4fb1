/*
 * Holds the current search state as a process-wide singleton: the begin and end of the window, the
 * search location and the filter sets. On first access it opens the SharedPreferences named by
 * pref_main. It then derives begin and end through DateUtils from the stored duration and takes
 * searchLocation from the stored map center. setDuration and validateStartTime keep end consistent
 * with begin.
 */
package de.fenvonia.flinkster.search

import android.content.Context
import android.content.SharedPreferences

import com.google.android.gms.maps.model.LatLng

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.rentalModel.FlinksterCategory
import de.fenvonia.flinkster.utils.DateUtils
import de.melbevan.carsharing.R

import java.util.Calendar

object SearchSettings {
    /**
     * BaseApp.instance must already be available when the object is first touched.
     */
    private var flinksterApplication = BaseApp.instance
    private var sharedPreferences: SharedPreferences = flinksterApplication
        .getSharedPreferences(
            flinksterApplication.getString(R.string.pref_main),
            Context.MODE_PRIVATE
        )
    private val PREF_DURATION = "duration.pref"
    private val DEF_DURATION = 60 * 1
    private val PREF_MAP_CENTER_LAT = "lat.map.center.pref"
    private val PREF_MAP_CENTER_LNG = "lng.map.center.pref"

    var begin: Calendar
    var end: Calendar
    var searchLocation: LatLng

    // Stored values below 60 are multiplied by 60
    private val duration: Int
        get() {
            val duration = sharedPreferences.getInt(PREF_DURATION, DEF_DURATION)
            // For example, a stored 2 becomes 120, while a stored 90 stays 90.
            return if (duration < 60) duration * 60 else duration
        }

    var categories: Set<FlinksterCategory> = HashSet<FlinksterCategory>()
    var motorTypes: Set<MotorType> = HashSet<MotorType>()
    var transmissionTypes: Set<TransmissionType> = HashSet<TransmissionType>()
    var equipmentTypes: Set<EquipmentType> = HashSet<EquipmentType>()

    init {
        // Runs after sharedPreferences is initialized, which the duration and lastMapCenter
        // getters depend on.
        this.begin = DateUtils.getStartTime()
        this.end = DateUtils.defaultEndTime(begin, duration)
        this.searchLocation = lastMapCenter
    }

    fun validateStartTime() {
        // Both the original and the adjusted begin are passed to adjustEnd so that it can compare
        // them.
        val orgBegin = begin
        begin = DateUtils.adjustEarliestBegin(orgBegin)

        end = DateUtils.adjustEnd(orgBegin, begin, end)
    }

    /**
     * Returns a copy, so callers can mutate the result without touching the shared begin.
     */
    fun cloneBegin(): Calendar {
        return begin.clone() as Calendar
    }

    fun cloneEnd(): Calendar {
        return end.clone() as Calendar
    }

    private val lastMapCenter: LatLng
        get() {
            val defLat = flinksterApplication.getString(R.string.center_germany_latitude)
            val defLng = flinksterApplication.getString(R.string.center_germany_longitude)

            // Coordinates are stored as strings. An unparseable value falls back to the resource
            // default, which must itself parse as a Double.
            val lat = sharedPreferences.getString(PREF_MAP_CENTER_LAT, defLat)
                ?.toDoubleOrNull()
            val lng = sharedPreferences.getString(PREF_MAP_CENTER_LNG, defLng)
                ?.toDoubleOrNull()

            return LatLng(
                lat ?: defLat.toDouble(),
                lng ?: defLng.toDouble()
            )
        }

    /**
     * Writes only the preferences. searchLocation is not changed here, and the stored center is
     * read back only during initialization.
     */
    fun setMapCenter(mapCenter: LatLng) {
        val edit = sharedPreferences.edit()
        edit.putString(PREF_MAP_CENTER_LAT, mapCenter.latitude.toString())
        edit.putString(PREF_MAP_CENTER_LNG, mapCenter.longitude.toString())
        edit.apply()
    }

    fun setDuration(durationInMinutes: Int) {
        val edit = sharedPreferences.edit()
        edit.putInt(PREF_DURATION, durationInMinutes)
        edit.apply()

        // Recomputes end through the duration getter. apply updates the in-memory preferences
        // immediately, so the getter sees the new value.
        end = DateUtils.defaultEndTime(begin, duration)
    }
}
