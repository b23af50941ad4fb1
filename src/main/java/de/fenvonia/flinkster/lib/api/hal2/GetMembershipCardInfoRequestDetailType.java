/*
 * Carries the detail part of a membership-card-info request and writes it into an outgoing
 * SoapObject as a single membershipCard child, built from MembershipCardInfoDetailType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class GetMembershipCardInfoRequestDetailType extends HAL2Object
		implements Serializable {

	private static final long serialVersionUID = -8027786316720286754L;

	public GetMembershipCardInfoRequestDetailType(SoapObject response) {
		super(response);
	}

	public MembershipCardInfoDetailType membershipCard;

	/**
	 * membershipCard must be set before this is called, since it is dereferenced without a null
	 * check.
	 */
	@Override
	public void createRequestObject(SoapObject so) {
		so.addProperty("membershipCard", this.membershipCard
				.createRequestObject());
	}

	@Override
	protected String getDefaultName() {
		return "GetMembershipCardInfoRequestDetailType";
	}

}
