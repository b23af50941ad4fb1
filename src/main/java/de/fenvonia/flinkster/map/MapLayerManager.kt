/*
 * Owns the map's layers, keyed by layer id, and routes map, marker and info-window events to them.
 * Construction injects preferences, reads the layer configs from resources, and creates the
 * enabled layers through LayerFactory. While registered on the EventBus, it collects each layer's
 * SearchFinishEvent. Once no layer is still searching, it emits the gathered errors on
 * MapSearchCompletedBus. Callers pair registerEventBus with unregisterEventBus and drive searches
 * with startSearchAll and clearAll.
 */
package de.fenvonia.flinkster.map

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import androidx.collection.ArrayMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.rxbus.MapSearchCompletedBus
import de.fenvonia.flinkster.map.event.HAL3SearchFinishEvent
import de.fenvonia.flinkster.map.event.SearchFinishEvent
import de.fenvonia.flinkster.map.genericlayer.GenericInfoMarkerMapLayer
import de.fenvonia.flinkster.map.genericlayer.GenericMarkerMapLayer
import de.fenvonia.flinkster.search.ServiceType
import de.fenvonia.flinkster.utils.getLayerId
import de.melbevan.carsharing.R
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MapLayerManager(context: Context) {

    @Inject
    internal lateinit var preferences: SharedPreferences

    /**
     * Keyed by IMapLayer.id, which the marker handlers compare against the id read from a marker.
     */
    private val layers = ArrayMap<Int, IMapLayer>()
    /**
     * Errors reported during the current round of searches. Because this is a set, an error equal
     * to one already held is stored only once.
     */
    private val errors = HashSet<ApingError>()
    private val serviceTypes = HashSet<ServiceType>()

    private val searchCompletedBus = MapSearchCompletedBus
    private val layerFactory: LayerFactory
    private val layoutInflater: LayoutInflater

    /**
     * True while any layer still searches. With no layers it is false, so each finish event
     * flushes the errors at once.
     */
    private val isSearchInProgress: Boolean
        get() {
            for (layer in layers.values) {
                if (layer.isSearchInProgress) {
                    return true
                }
            }
            return false
        }

    init {
        // Injection must run first, because LayerFactory reads the lateinit preferences, and
        // reading them before they are set throws.
        BaseApp.getAppComponent().inject(this)
        layerFactory = LayerFactory(preferences, context)
        layoutInflater = LayoutInflater.from(context)
        setupLayers(readLayersConfig(context.resources))
    }

    fun registerEventBus() {
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    private fun setupLayers(layerConfigs: Map<Int, IntArray>) {
        for (layerIds in layerConfigs.values) {
            // Each layer id in every config is offered to the factory unforced, so disabled layers
            // are skipped. Service types are collected for every id, whether or not its layer was
            // built.
            for (i in layerIds) {
                addLayersById(i, false)
                serviceTypes.addAll(layerFactory.getServiceTypesById(i))
            }
        }
    }

    private fun addLayersById(id: Int, isForced: Boolean) {
        for (mapLayer in layerFactory.createLayersById(id, isForced)) {
            // A later layer with the same id replaces the earlier one.
            layers[mapLayer.id] = mapLayer
        }
    }

    fun onLowMemory() {
        for ((_, value) in layers) {
            value.clearCache()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HAL3SearchFinishEvent) {
        null!!
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SearchFinishEvent) {
        // Example: two layers search. The first finishes with error E while the second still
        // searches, so E is held. When the second finishes without an error and no layer reports
        // searching, the list [E] is emitted and the set is emptied for the next round.
        val error = event.apingError
        if (error != null) {
            errors.add(error)
        }
        if (!isSearchInProgress) {
            // A copy is sent, so clearing the set below leaves the emitted list intact.
            searchCompletedBus.emitSearchCompleted(ArrayList(errors))
            errors.clear()
        }
    }

    fun onMapClick(mapFragment: IMapFragment, latLng: LatLng) {
        for (mapLayer in layers.values) {
            mapLayer.onMapClick(mapFragment, latLng)
        }
    }

    fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        var isHandled = false
        // A marker without a layer id is not handled and leaves every layer's focus unchanged.
        val resultLayerId = marker.getLayerId()
        if (resultLayerId != null) {
            val layer = layers[resultLayerId]
            if (layer is GenericMarkerMapLayer<*>) {
                isHandled = layer.onMarkerClick(mapFragment, marker)
            }
            // Every other layer drops its focus, even when the owning layer is not a
            // GenericMarkerMapLayer or did not handle the click.
            for ((id, value) in layers) {
                if (id == resultLayerId) continue
                value.clearFocus()
            }
        }
        return isHandled
    }

    fun getMarkerInfoWindow(marker: Marker): View? {
        var view: View? = null
        val resultLayerId = marker.getLayerId()
        // Only a GenericInfoMarkerMapLayer supplies a window; in every other case null is
        // returned.
        if (resultLayerId != null) {
            val layer = layers[resultLayerId]
            if (layer is GenericInfoMarkerMapLayer<*>) {
                view = layer.getInfoWindow(layoutInflater, marker)
            }
        }
        return view
    }

    fun onInfoWindowClick(marker: Marker) {
        val resultLayerId = marker.getLayerId()
        if (resultLayerId != null) {
            val layer = layers[resultLayerId]
            if (layer is GenericInfoMarkerMapLayer<*>) {
                layer.onInfoWindowClick(marker)
            }
        }
    }

    fun startSearchAll(mapFragment: IMapFragment) {
        for (mapLayer in layers.values) {
            mapLayer.startSearch(mapFragment)
        }
    }

    fun clearAll() {
        for (layer in layers.values) {
            layer.cancelSearch()
            layer.clear()
        }
    }

    // Maps the layout id of each layer config to the layer ids it lists.
    private fun readLayersConfig(res: Resources): Map<Int, IntArray> {
        // LinkedHashMap keeps the configs in resource order, and setupLayers follows that order
        // when it creates layers.
        val result = LinkedHashMap<Int, IntArray>()
        val configList = res.obtainTypedArray(R.array.layer_configs)
        for (i in 0 until configList.length()) {
            val configId = configList.getResourceId(i, 0)
            val layerList = res.obtainTypedArray(configId)
            val layers = IntArray(layerList.length())
            for (j in 0 until layerList.length()) {
                layers[j] = layerList.getResourceId(j, 0)
            }
            // Typed arrays are recycled after use, as Android requires; the nested one is recycled
            // before the next config is read.
            layerList.recycle()

            // Throws IllegalArgumentException for any config other than the flinkster one, which
            // aborts construction of the manager.
            result[layerFactory.arrayIdToLayoutId(configId)] = layers
        }
        configList.recycle()
        return result
    }

}
