/*
 * Loads the missing parts of a booking (its rental object and area) from CarDataService off the
 * main thread, then pushes them to the view, the adapter and the map. Results come back on the
 * main thread in any order. Each result is written into bookingDetails under a lock on it, and
 * displayBooking runs once isComplete is true. The map comes separately from the activity through
 * setupMap, and the map field is guarded by synchronized(this). The loading indicator is hidden
 * when a rental object arrives while a map is stored, or when setupMap finds the data complete.
 */
package de.fenvonia.flinkster.booking

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.api.DataManager
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.rentalModel.FlinksterArea
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.utils.ApingErrorSubscriber

import javax.inject.Inject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import galrofen.de.broker.model.proposal.RentalObject

class BookingDetailPresenter : MvpBasePresenter<BookingDetailView>() {

    @Inject
    internal lateinit var carDataService: CarDataService
    @Inject
    internal lateinit var dataManager: DataManager

    /**
     * Camera zoom for the area marker; on the Google Maps scale, higher values zoom further in.
     */
    private val BACKDROP_MAP_ZOOM = 17.0f
    /**
     * The activity sets both lateinit fields, and they must be assigned before loadBookingDetails
     * or setupMap runs.
     */
    lateinit var bookingAdapter: SingleBookingDetailAdapter
    lateinit var bookingDetails: BookingDetails
    /**
     * Kept so that setupMap can be called again without an argument once the area arrives.
     */
    private var map: GoogleMap? = null

    init {
        BaseApp.getAppComponent().inject(this)
    }

    /**
     * Shows loading, then requests the rental object only if it is missing and the area only if it
     * is missing. An area that is already present is applied synchronously, before any request
     * returns.
     */
    fun loadBookingDetails() {
        view?.let {
            it.showLoading()
        }

        if (bookingDetails.rentalObject == null) {
            carDataService.getRentalObjectById(bookingDetails.booking.getRentalObjectUid())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                    .subscribe(object : ApingErrorSubscriber<RentalObject>(getView()?.getContext()) {
                        override fun onNext(item: RentalObject) {
                            setupFlinksterRentalObject(FlinksterRentalObject(item))
                        }

                        // Errors reach the view only while a view is attached.
                        override fun onApingError(e : ApingError) {
                            view?.let {
                                it.showError(e)
                            }
                        }
                    })
        }

        val flinksterArea = bookingDetails.flinksterArea

        if (flinksterArea != null) {
            setupFlinksterArea(flinksterArea)
        } else {
            carDataService.getAreaById(bookingDetails.booking.getAreaUid())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                    .subscribe(object : ApingErrorSubscriber<FlinksterArea>(getView()?.getContext()) {
                        override fun onNext(item: FlinksterArea) {
                            setupFlinksterArea(item)
                        }

                        override fun onApingError(e : ApingError) {
                            view?.let {
                                it.showError(e)
                            }
                        }
                    })
        }
    }

    private fun setupFlinksterRentalObject(rentalObject: FlinksterRentalObject) {
        synchronized(bookingDetails) {
            bookingDetails.rentalObject = rentalObject
            if (bookingDetails.isComplete) {
                bookingAdapter.displayBooking(bookingDetails)
            }
        }

        // Reading map under the presenter lock pairs with the activity's getMapAsync callback.
        synchronized(this) {
            if (map != null) {
                view?.let {
                    it.showContent()
                }
            }
        }
    }

    private fun setupFlinksterArea(flinksterArea: FlinksterArea) {
        view?.let {
            it.setStation(flinksterArea)
        }

        synchronized(bookingDetails) {
            bookingDetails.flinksterArea = flinksterArea
            if (bookingDetails.isComplete) {
                bookingAdapter.displayBooking(bookingDetails)
            }
        }


        // Calling with no argument reuses the stored map. This way the marker appears once both
        // the area and the map are present, whichever arrives first.
        synchronized(this) {
            setupMap()
        }
    }

    /**
     * Example: if the activity passes the map before the area loads, the map is stored and nothing
     * is drawn. The later call from setupFlinksterArea then finds both the map and the area and
     * draws.
     */
    fun setupMap(googleMap: GoogleMap? = null) {
        val newMap = googleMap ?: map
        map = newMap
        if (newMap != null) {
            bookingDetails.flinksterArea?.let {
                val pos = it.geoPos
                val zoom = CameraUpdateFactory.newLatLngZoom(pos, BACKDROP_MAP_ZOOM)
                val markerOptions = MarkerOptions().position(pos)
                        .icon(BitmapDescriptorFactory.fromResource(it.getLayerIconRes()))

                newMap.animateCamera(zoom)
                // clear runs before addMarker, so repeated calls leave only the current area's
                // marker.
                newMap.clear()
                newMap.addMarker(markerOptions)

                newMap.mapType = dataManager.backdropMapType
                newMap.setOnMapClickListener {
                    // Map clicks are ignored
                }

                if (bookingDetails.isComplete) {
                    view?.let {
                        it.showContent()
                    }
                }
            }
        }
    }
}
