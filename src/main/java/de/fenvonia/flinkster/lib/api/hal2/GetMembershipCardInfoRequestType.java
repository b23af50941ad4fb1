/*
 * Assembles a membership-card-info request. createRequestObject writes technicalUser, then the
 * customer field inherited from HAL2Object, then detail, then any membershipCardUID values into
 * the given SoapObject, in that order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class GetMembershipCardInfoRequestType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 437942284494223971L;

	public UserAuthentificationType technicalUser;
	public GetMembershipCardInfoRequestDetailType detail;
	public ArrayList<Integer> membershipCardUID;

	public GetMembershipCardInfoRequestType(SoapObject response) {
		super(response);
	}

	/**
	 * technicalUser, customer and detail are dereferenced unconditionally, so all three must be
	 * set first; only the UID list goes through the inherited addOptionalProperties helper.
	 */
	@Override
	public void createRequestObject(SoapObject so) {
		so.addProperty("technicalUser", this.technicalUser
				.createRequestObject());
		so.addProperty("customer", this.customer.createRequestObject());
		so.addProperty("detail", this.detail.createRequestObject());
		addOptionalProperties("membershipCardUID", this.membershipCardUID, so);
	}

	@Override
	protected String getDefaultName() {
		return "GetMembershipCardInfoRequestType";
	}

}
