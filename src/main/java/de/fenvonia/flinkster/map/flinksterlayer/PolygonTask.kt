/*
 * Builds coloured PolygonOptions from zone coordinates in two ways. It can act as an Rx map
 * function through call, or run as an AsyncTask whose result goes to a callback. Both paths share
 * getPolygonOptions and the colours resolved at construction.
 */
package de.fenvonia.flinkster.map.flinksterlayer

import android.content.Context
import android.os.AsyncTask
import android.util.Pair

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.PolygonOptions

import de.fenvonia.flinkster.rentalModel.FlinksterArea
import de.fenvonia.flinkster.rentalModel.ILocation

import rx.functions.Func1

internal class PolygonTask @JvmOverloads constructor(
        iLocation: ILocation,
        context: Context,
        onPostExecuteCallback: (PolygonOptions) -> Unit = {})
    : AsyncTask<List<List<Pair<Double, Double>>>, Void, PolygonOptions>(), Func1<FlinksterArea, FlinksterAreaPolygon> {

    // The stroke and fill colours are resolved once from the location's colour resources, so they
    // are fixed for the task's lifetime.
    private var strokeColor = ContextCompat.getColor(context, iLocation.areaStrokeColor())
    private var fillColor = ContextCompat.getColor(context, iLocation.includedFillColor())
    // The callback defaults to a no-op, so the map-function use needs no callback.
    private val onPostExecuteCallback : (PolygonOptions) -> Unit = onPostExecuteCallback

    override fun call(flinksterArea: FlinksterArea): FlinksterAreaPolygon
            = FlinksterAreaPolygon(flinksterArea, getPolygonOptions(flinksterArea.getZoneCoordinatesAndForget()))

    override fun doInBackground(vararg params: List<List<Pair<Double, Double>>>): PolygonOptions {
        // Only the first coordinate list passed to execute is used, and any extra arguments are
        // ignored.
        return getPolygonOptions(params[0])
    }

    override fun onPostExecute(result: PolygonOptions) {
        // AsyncTask calls this on the main thread with the built options.
        onPostExecuteCallback(result)
    }

    private fun getPolygonOptions(param: List<List<Pair<Double, Double>>>): PolygonOptions
            = PolygonOptionsBuilder().buildFromPairList(param, strokeColor, fillColor)
}
