/*
 * Keeps one map marker per search result, indexed in a two-dimensional tree keyed by position, so
 * repeated searches update existing markers instead of duplicating them. handleSearchResult runs
 * under the object's lock: it builds the tree from the first result and later inserts each item or
 * reuses the one already stored at that position. Marker creation and updates are posted to the
 * main looper. A marker that cannot be added is removed from the tree on a background thread,
 * under the same lock. clear drops pending posts on both handlers, removes every marker and
 * discards the tree.
 */
package de.fenvonia.flinkster.map.genericlayer

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.map.genericlayer.kdtree.TwoDTree
import de.fenvonia.flinkster.rentalModel.IWithGeoPos

import timber.log.Timber

/**
 * This is a template for creating a fast [IMapLayer].
 *
 * @param D Datatype for Marker that are attached to the Map.
 */
abstract class GenericMarkerMapLayer<D : IWithGeoPos>(context: Context, id: Int) : GenericMapLayer(context, id) {
    private var elementMap: TwoDTree<MapMarkerTreeItem>? = null
    /**
     * Marker creation and icon updates are posted here, onto the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val backgroundHandler: Handler

    init {
        val handlerThread = HandlerThread("GenericmarkerMaplayerBackgroundHandler")
        handlerThread.start()
        backgroundHandler = Handler(handlerThread.looper)
    }

    /**
     * Method to create a [BitmapDescriptor] from a given object.
     */
    protected abstract fun getMarkerIcon(item: D): BitmapDescriptor
    @Synchronized
    override fun clear() {
        // Pending posts are dropped first, so queued marker creations do not add markers for items
        // of a tree that is being discarded.
        handler.removeCallbacksAndMessages(null)
        backgroundHandler.removeCallbacksAndMessages(null)
        elementMap?.let { tree ->
            for (mapMarkerTreeItem in tree) {
                mapMarkerTreeItem?.let {
                    try {
                        it.marker?.remove()
                    } catch (e: IllegalArgumentException) {
                        Timber.d(e, "marker is probably not available anymore on the map")
                    }
                }
            }
        }
        elementMap = null
    }

    fun handleSearchResult(iMapFragment: IMapFragment, searchResult: List<D>) {
        synchronized(this) {
            if (elementMap == null) {
                // Every slot is filled by the loop below, so requireNoNulls succeeds.
                val result: Array<MapMarkerTreeItem?> = arrayOfNulls<MapMarkerTreeItem>(searchResult.size)
                for (i in searchResult.indices) {
                    result[i] = MapMarkerTreeItem(latLng = searchResult[i].geoPos!!)
                    createMarkerForItem(iMapFragment, searchResult[i], result[i]!!)
                }
                elementMap = TwoDTree(result.requireNoNulls())
            } else {
                for (resultItem in searchResult) {
                    val mapMarkerTreeItem = MapMarkerTreeItem(latLng = resultItem.geoPos!!)
                    // A null result means the position was new and needs a marker; otherwise the
                    // item already stored at that position is returned and reused.
                    val oldItem = elementMap!!.insertOrReturn(mapMarkerTreeItem)
                    if (oldItem == null) {
                        createMarkerForItem(iMapFragment, resultItem, mapMarkerTreeItem)
                    } else {
                        handler.post {
                            // The marker is still null if its creation post has not run yet or
                            // failed, or if overwrite dropped it after setIcon threw, so a new
                            // marker is created for the old item.
                            if (oldItem.marker != null) {
                                oldItem.overwrite(resultItem, getMarkerIcon(resultItem))
                            } else {
                                createMarkerForItem(iMapFragment, resultItem, oldItem)
                            }
                        }
                    }
                }
            }
        }
        // This runs outside the lock, so posted marker work may still be pending when the finish
        // event is sent.
        reportFinish()
    }

    private fun createMarkerForItem(iMapFragment: IMapFragment, item: D, mapMarkerTreeItem: MapMarkerTreeItem) {
        handler.post {
            val markerOptions = createMarkerOptions(item)
            mapMarkerTreeItem.icon = markerOptions.icon
            try {
                mapMarkerTreeItem.marker = iMapFragment.addMarker(markerOptions)
            } catch (e: Exception) {
                backgroundHandler.post {
                    // Removing the entry by position means a later result at that place is
                    // inserted as new.
                    synchronized(this@GenericMarkerMapLayer) { elementMap?.remove(mapMarkerTreeItem.geoPos) }
                }
                return@post
            }
            // The tag pairs the layer id with the item, tying the marker back to its layer and
            // data.
            mapMarkerTreeItem.marker?.tag = id to item
        }
    }

    /**
     * Factory method to create a [MarkerOptions] object from a given item.
     */
    protected open fun createMarkerOptions(item: D): MarkerOptions {
        return MarkerOptions()
            .position(item.geoPos!!)
            .icon(getMarkerIcon(item))
    }

    /**
     * Return `true` if [onMarkerClick] was executed, else return `false`.
     */
    open fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        return false
    }
}
