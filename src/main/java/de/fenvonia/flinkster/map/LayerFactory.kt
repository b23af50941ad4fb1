/*
 * Builds map layer instances from layer resource ids and maps layer config arrays to their
 * layouts. Only the flinkster layer id and its config array are recognised. Whether a layer is
 * built depends on a per-layer boolean in SharedPreferences, unless the caller forces it.
 */
package de.fenvonia.flinkster.map

import android.content.Context
import android.content.SharedPreferences
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer
import de.fenvonia.flinkster.search.ServiceType
import de.fenvonia.flinkster.utils.ResourceUtils
import de.melbevan.carsharing.R

class LayerFactory(private val preferences: SharedPreferences, private val context: Context) {

    fun createLayersById(id: Int, isForced: Boolean): List<IMapLayer> {
        val result = ArrayList<IMapLayer>()
        // The preference defaults to true, so the layer is on until its key is stored as false.
        // Any other id yields an empty list.
        if (id == R.id.map_layer_flinkster && (isForced || getLayerState(id, true))) {
            result.add(FlinksterApingLayer(context, id))
        }
        return result
    }

    /**
     * Always returns an empty list, so no service types are contributed for any id.
     */
    fun getServiceTypesById(id: Int): List<ServiceType> = ArrayList()

    private fun getLayerState(layerId: Int, defaultState: Boolean): Boolean {
        val layerKey = ResourceUtils.getKeyForLayerId(layerId)
        return preferences.getBoolean(layerKey, defaultState)
    }

    fun arrayIdToLayoutId(arrayId: Int): Int {
        return if (arrayId == R.array.layers_config_flinkster) R.layout.layers_flinkster
        else throw IllegalArgumentException("unknown array id")
    }

}
