/*
 * Wraps a fault reply from the service. readFromResponse looks up a single child and, when one is
 * found, wraps it as the HalErrorType fault; otherwise fault stays null, so callers must check it.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Hal2ApiFault extends HAL2Object implements Serializable {

	private static final long serialVersionUID = 5026110182862361494L;

	public HalErrorType fault;

	public Hal2ApiFault(SoapObject response) {
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject faultObject = (SoapObject) response.getPropertyOrNull("");
		if (faultObject != null) {
			fault = new HalErrorType(faultObject);
		}
	}

	@Override
	protected String getDefaultName() {
		return "Hal2ApiFault";
	}
}
