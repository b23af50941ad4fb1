/*
 * Holds a single additionalInfo flag, read from a response and written into a request under the
 * element additionalInfo.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class MembershipCardInfoDetailType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = 8220583008913346767L;
	/**
	 * Defaults to true, so a newly constructed instance sends true unless the caller clears it.
	 */
	public boolean additionalInfo = true;

	public MembershipCardInfoDetailType() {
	}

	public MembershipCardInfoDetailType(SoapObject in) {
		super(in);
	}

	@Override
	protected String getDefaultName() {
		return "MembershipCardInfoDetailType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.additionalInfo = response.getBooleanProperty("additionalInfo");
	}

	@Override
	public void createRequestObject(SoapObject out) {
		// The flag is written through the base class helper addBooleanProperty rather than as a
		// raw addProperty string.
		this.addBooleanProperty("additionalInfo", this.additionalInfo,
				out);

	}
}
