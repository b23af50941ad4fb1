/*
 * Tracks whether a search is running and relays its outcome over the default EventBus. startSearch
 * sets the progress flag and stores the cancel callback returned by the subclass's doSearch.
 * reportFinish or reportError then clears both and posts a SearchFinishEvent, carrying the error
 * when there is one. cancelSearch invokes the stored callback at most once and drops it, but
 * leaves the progress flag unchanged.
 */
package de.fenvonia.flinkster.map.genericlayer

import android.content.Context

import com.google.android.gms.maps.model.LatLng

import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.map.IMapLayer
import de.fenvonia.flinkster.map.event.SearchFinishEvent

import org.greenrobot.eventbus.EventBus

abstract class GenericMapLayer(protected val context: Context, override val id: Int) : IMapLayer {
    private var searchInProgress = false
    override val isSearchInProgress: Boolean
        get() = searchInProgress

    override fun onMapClick(mapFragment: IMapFragment, latLng: LatLng) {}

    private fun startProgress() {
        searchInProgress = true
    }

    private fun endProgress() {
        searchInProgress = false
        cancelable = null
    }

    protected fun reportFinish() {
        endProgress()
        EventBus.getDefault().post(SearchFinishEvent())
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun reportError(error: ApingError) {
        endProgress()
        EventBus.getDefault().post(SearchFinishEvent(error))
    }

    override fun clearFocus() {}

    private var cancelable: (() -> Unit)? = null

    override fun startSearch(mapFragment: IMapFragment) {
        startProgress()
        cancelable = doSearch(mapFragment)
    }

    protected abstract fun doSearch(mapFragment: IMapFragment): (() -> Unit)
    override fun cancelSearch() {
        // This does nothing if no search was started or the last one already ended, because
        // endProgress nulls the callback.
        cancelable?.invoke()
        cancelable = null
    }
    override fun clearCache() {}
}
