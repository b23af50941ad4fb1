/*
 * Holds a card number and password pair, read from a response or written into a request under the
 * elements membershipCardNo and password.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class MembershipCardNoAndPasswordType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = -6908676716987961209L;
	public String membershipCardNo;;
	public String password;

	public MembershipCardNoAndPasswordType(SoapObject in) {
		super(in);
	}

	public MembershipCardNoAndPasswordType() {

	}

	@Override
	protected String getDefaultName() {
		return "MembershipCardNoAndPasswordType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.membershipCardNo = response.getStringProperty("membershipCardNo");
		this.password = response.getStringProperty("password");
	}

	@Override
	public void createRequestObject(SoapObject out) {

		// Both fields are written as they stand, without null checks, in the order
		// membershipCardNo then password.
		out.addProperty("membershipCardNo", this.membershipCardNo);
		out.addProperty("password", this.password);
	}

}
