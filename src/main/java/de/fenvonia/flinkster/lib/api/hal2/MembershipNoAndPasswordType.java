/*
 * Holds a membership number and password pair, read from a response or written into a request
 * under the elements membershipNo and password.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class MembershipNoAndPasswordType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = -1185342685161120887L;
	public String membershipNo;;
	public String password;

	public MembershipNoAndPasswordType(SoapObject in) {
		super(in);
	}

	public MembershipNoAndPasswordType() {

	}

	@Override
	protected String getDefaultName() {
		return "MembershipNoAndPasswordType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.membershipNo = response.getStringProperty("membershipNo");
		this.password = response.getStringProperty("password");
	}

	@Override
	public void createRequestObject(SoapObject out) {

		// Both values are written without null checks, in the order membershipNo then password.
		out.addProperty("membershipNo", this.membershipNo);
		out.addProperty("password", this.password);
	}

}
