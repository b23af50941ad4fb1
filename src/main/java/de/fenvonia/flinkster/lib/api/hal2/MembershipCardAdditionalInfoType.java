/*
 * Holds extra information on a membership card, read from a response; readFromResponse fills
 * description from the element of that name.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class MembershipCardAdditionalInfoType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = 971362535430820466L;
	public Calendar dateValid;
	public String description;

	public MembershipCardAdditionalInfoType(SoapObject in) {
		super(in);
	}

	@Override
	protected String getDefaultName() {
		return "MembershipCardAdditionalInfoType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// MembershipCardInfoType.getDescription hands this value to callers whenever the card
		// carries additional info.
		this.description = response.getStringProperty("description");
	}

}
