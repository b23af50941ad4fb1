/*
 * Contract for a view that lists a location's rental objects: callers set the header and footer,
 * supply the list or refresh it split into available and unavailable objects, set up the map and
 * its backdrop, and report errors.
 */
package de.fenvonia.flinkster.bottomsheet

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions

import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.rentalModel.ILocation

import kotlin.jvm.JvmSuppressWildcards

interface RentalObjectListView {
  fun onError(e: ApingError)
  fun setHeaderName(name: String)
  fun setHeaderAddress(address: String)
  fun setFooterNote(note: String)
  fun setData(location: ILocation, flinksterRentalObjects: @JvmSuppressWildcards List<FlinksterRentalObject>)
  fun updateData(availableObjects: @JvmSuppressWildcards List<FlinksterRentalObject>, unavailableObjects: @JvmSuppressWildcards List<FlinksterRentalObject>)
  fun setupBackdropPolygon(polygonOptions: PolygonOptions)
  fun setupMap(position: LatLng, iconRes: Int)
  fun provideContext(): Context
}
