/*
 * Carries the requested map location beside the error type and message passed to HAL3Error; the
 * location is fixed at construction.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;

public class FreefloatProposalError extends HAL3Error {

	private final LatLng requestedLocation;
	
	public FreefloatProposalError(LatLng requestedLocation, String type, String message) {
		super(type, message);
		
		this.requestedLocation = requestedLocation;
	}
}
