/*
 * Wraps the single poolFixBeforeMinutes value from a vehicle's poolFix block in a HAL 2 SOAP
 * response. The only constructor takes a response, so an instance can only be created by parsing.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class VehiclePoolFixInfoType extends HAL2Object implements Serializable {
	private static final long  serialVersionUID		= -2933760869952204117L;
	// intrinsic state
	public int                 poolFixBeforeMinutes;

	// initialization
	public VehiclePoolFixInfoType(SoapObject response) {
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		poolFixBeforeMinutes = response.getIntProperty("poolFixBeforeMinutes");
	}

	@Override
	protected String getDefaultName() {
		return "VehiclePoolFixInfoType";
	}
}
