/*
 * Holds a membership card parsed from a response. uid and number are read directly, and an
 * optional additionalInfo element becomes a MembershipCardAdditionalInfoType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class MembershipCardInfoType extends HAL2Object implements Serializable {
	private static final long serialVersionUID = 8160239359092030650L;
	public MembershipCardAdditionalInfoType additionalInfo;
	public String number;
	public int uid;

	public MembershipCardInfoType(SoapObject in) {
		super(in);
	}

	@Override
	protected String getDefaultName() {
		return "MembershipCardInfoType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.uid = response.getIntProperty("uid");
		this.number = response.getStringProperty("number");
		SoapObject additionalInfoObject = (SoapObject) response
				.getPropertyOrNull("additionalInfo");
		// additionalInfo stays null when the element is missing, which getDescription relies on.
		if (additionalInfoObject != null) {
			this.additionalInfo = new MembershipCardAdditionalInfoType(
					additionalInfoObject);
		}
	}

	/**
	 * Returns the empty string instead of null when there is no additional info, so callers need
	 * no null check on the card; otherwise it returns description exactly as it was read.
	 */
	public String getDescription() {
		return (additionalInfo == null) ? "" : additionalInfo.description;
	}

}
