/*
 * Shows Flinkster rental points as map markers and draws the zone of a selected point as a
 * polygon. doSearch loads points through carService on IO threads and hands them to
 * handleSearchResult. A marker click focuses the map, opens a bottom sheet and fetches the point's
 * area. Parking and operation areas are turned into PolygonOptions by PolygonTask, drawn and kept
 * in an LRU cache keyed by area URL. At most one polygon is tracked at a time, and clicks,
 * clearFocus and clear remove it. Marker icons are cached per drawable resource id.
 */
package de.fenvonia.flinkster.map.flinksterlayer

import android.content.Context

import androidx.collection.LruCache

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.map.genericlayer.GenericMarkerMapLayer
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint
import de.fenvonia.flinkster.search.SearchSettings
import de.fenvonia.flinkster.utils.SimpleSubscriber
import de.fenvonia.flinkster.utils.ApingErrorSubscriber
import de.fenvonia.flinkster.utils.getData
import de.fenvonia.flinkster.error.ApingError

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

import galrofen.de.broker.model.area.AreaType

internal class FlinksterApingLayer(
        context: Context,
        id: Int
) :
        GenericMarkerMapLayer<FlinksterRentalPoint>(context, id) {

    @Inject
    internal lateinit var carService : CarDataService

    /**
     * The only polygon currently drawn by this layer, or null; every new draw removes it first.
     */
    private var polygon : Polygon? = null

    // cache entries are weighted by their number of polygon points
    private val maxCacheSize = 80
    private val initialIconCacheSize = 4
    /**
     * Maps a drawable resource id to its descriptor, so each icon is decoded once and reused for
     * all markers sharing it.
     */
    private val flinksterIcons : HashMap<Int, BitmapDescriptor> = HashMap(initialIconCacheSize)
    /**
     * Sizes are point counts, so a 50-point and a 40-point polygon together (90 > 80) evict the
     * least recently used entry. An entry with more than 80 points is evicted right after it is
     * put.
     */
    private val polygonCache = object : LruCache<String, FlinksterAreaPolygon>(maxCacheSize) {
        override fun sizeOf(key: String, value: FlinksterAreaPolygon): Int {
            return value.polygonPointsSize
        }
    }

    init {
        BaseApp.getAppComponent().inject(this)
    }

    override fun onMapClick(mapFragment: IMapFragment, latLng: LatLng) {
        hideZoneIfAny()
    }

    override fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        hideZoneIfAny()
        // Markers without FlinksterRentalPoint data return false, so the map's default marker
        // handling runs instead.
        val rentable = marker.getData() as FlinksterRentalPoint?
                ?: return false
        mapFragment.focusMap(rentable.geoPos)
        mapFragment.openBottomSheet(rentable, fetchPolygonIfNeeded(mapFragment, rentable), marker)
        return true
    }

    private fun fetchPolygonIfNeeded(mapFragment: IMapFragment, rentalPoint: FlinksterRentalPoint): Observable<FlinksterAreaPolygon> {
        val url = rentalPoint.areaInfo.url
        // Other area types are only wrapped with null options, so nothing is drawn or cached, and
        // the observable is returned without being subscribed here.
        return if (rentalPoint.areaInfo.areaType != AreaType.PARKING_AREA && rentalPoint.areaInfo.areaType != AreaType.OPERATION_AREA) {
            carService.getAreaByUrl(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { a -> FlinksterAreaPolygon(a, null) }
        } else {
            val cachedAreaPolygon: FlinksterAreaPolygon? = polygonCache.get(url)
            cachedAreaPolygon?.let {
                Timber.d("%s\n was retrieved from the cache.", url)
                // A cache hit draws at once and returns Observable.just, so the bottom sheet gets
                // the same object without a request.
                displayPolygon(mapFragment, cachedAreaPolygon.polygonOptions)
                Observable.just(it)
            } ?: let {
                // On a miss, PolygonTask builds the options on the IO thread. The subscription
                // made here draws and caches on the main thread, and the same observable is
                // returned to the caller.
                carService.getAreaByUrl(url)
                        .subscribeOn(Schedulers.io())
                        .map(PolygonTask(rentalPoint, context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .also {
                            it.subscribe(object : SimpleSubscriber<FlinksterAreaPolygon>() {
                                override fun onError(e: Throwable) {
                                    // Failures are only logged, so no polygon is drawn and nothing
                                    // is cached.
                                    Timber.e(e)
                                }

                                override fun onNext(areaPolygon: FlinksterAreaPolygon) {
                                    displayPolygon(mapFragment, areaPolygon.polygonOptions)
                                    polygonCache.put(url, areaPolygon)
                                }
                            })
                        }
            }
        }
    }

    private fun displayPolygon(mapFragment: IMapFragment, polygonOptions: PolygonOptions?) {
        // Clearing first keeps the single-polygon rule; null options leave the map with no zone.
        hideZoneIfAny()
        polygonOptions?.apply {
            polygon = mapFragment.addPolygon(this)
        }
    }

    private fun hideZoneIfAny() {
        polygon?.remove()
        polygon = null
    }

    override fun clearFocus() {
        super.clearFocus()
        hideZoneIfAny()
    }

    override fun clear() {
        super.clear()
        hideZoneIfAny()
    }

    /**
     * Returns a canceller that unsubscribes the search subscriber.
     */
    override fun doSearch(mapFragment: IMapFragment): () -> Unit {
        val searchSettings = SearchSettings
        searchSettings.validateStartTime()
        val location: LatLng = searchSettings.searchLocation
        // The begin and end times are copied here so the request uses a fixed snapshot of the
        // search settings.
        val begin = searchSettings.cloneBegin()
        val end = searchSettings.cloneEnd()

        // API errors go to reportError; results go to handleSearchResult.
        val subscriber = object : ApingErrorSubscriber<List<FlinksterRentalPoint>>(context) {
            override fun onApingError(e: ApingError) {
                reportError(e)
            }

            override fun onNext(item: List<FlinksterRentalPoint>) {
                handleSearchResult(mapFragment, item)
            }
        }

        carService.getRentables(5000, location, begin, end,
                searchSettings.categories, searchSettings.motorTypes, searchSettings.transmissionTypes,
                searchSettings.equipmentTypes)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(subscriber)

        return { subscriber.unsubscribe() }
    }

    override fun getMarkerIcon(item: FlinksterRentalPoint): BitmapDescriptor {
        return item.layerIconRes.let {
            // The descriptor is created on the first request for a resource id and stored for
            // later calls.
            flinksterIcons[it] ?: run {
                BitmapDescriptorFactory.fromResource(it).also { icon ->
                    flinksterIcons[it] = icon
                }
            }
        }
    }

    override fun clearCache() {
        // Only polygons are evicted; icon descriptors stay cached.
        polygonCache.evictAll()
    }
}
