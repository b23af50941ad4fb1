/*
 * Turns a membership-card-info reply into a list of MembershipCardInfoType objects, one per
 * membershipCard child in reply order, plus an optional warnings block.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetMembershipCardInfoResponseType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -8805134866655031682L;

	public GetMembershipCardInfoResponseType(SoapObject response) {
		super(response);
	}

	public ArrayList<MembershipCardInfoType> membershipCard;
	public HalWarningListType warnings;

	@Override
	protected void readFromResponse(SoapObject response) {

		// Created before the loop so the field is an empty list, not null, when the reply has no
		// membershipCard children.
		membershipCard = new ArrayList<MembershipCardInfoType>(0);
		List<SoapObject> membershipCardList = response.getPropertyList("membershipCard");
		for (SoapObject soapObject : membershipCardList)
			membershipCard.add(new MembershipCardInfoType(soapObject));

		// Warnings stay null when the reply has no warnings child.
		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsResponse != null)
			this.warnings = new HalWarningListType(warningsResponse);
	}

	@Override
	protected String getDefaultName() {
		return "GetMembershipCardInfoResponseType";
	}
}
