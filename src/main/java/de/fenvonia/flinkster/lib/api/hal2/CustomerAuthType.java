/*
 * Carries a customer's credentials in one of three forms: membership number and password, card
 * number and password, or an authKey. readFromResponse fills all three from a response, and
 * createRequestObject writes them into an outgoing SoapObject. The no-argument constructor builds
 * an instance by hand before sending.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerAuthType
 * 
 * 
 */
public class CustomerAuthType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -3943223950400534805L;

	/**
	 * Alternative I: Benutzer und Passwort eines Mitgliedes (obligatorisch)
	 */
	public MembershipNoAndPasswordType membershipNoAndPassword;
	/**
	 * Alternative II: Kartenummer und Passwort einer gesperrten Karte (obligatorisch)
	 */
	public MembershipCardNoAndPasswordType membershipCardNoAndPassword;

	/**
	 * Alternative III:
	 */
	public String authKey;

	public CustomerAuthType()
	{
	}

	public CustomerAuthType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		SoapObject membershipNoAndPassword_object = (SoapObject)response.getPropertyOrNull("membershipNoAndPassword");
		if(membershipNoAndPassword_object != null)
		{
			membershipNoAndPassword = new MembershipNoAndPasswordType(membershipNoAndPassword_object);
		}
		SoapObject membershipCardNoAndPassword_object = (SoapObject)response.getPropertyOrNull("membershipCardNoAndPassword");
		if(membershipCardNoAndPassword_object != null)
		{
			membershipCardNoAndPassword = new MembershipCardNoAndPasswordType(membershipCardNoAndPassword_object);
		}
		authKey = response.getStringProperty("authKey");
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		// An authKey takes precedence: when it is set, only authKey is sent and both password
		// forms are skipped, even if they are filled. Otherwise each non-null password form is
		// added, so setting both sends both and setting neither adds nothing.
		if (this.authKey != null){
			request_object.addProperty("authKey", this.authKey);
		} else {
			if(this.membershipNoAndPassword != null)
			{
				request_object.addProperty("membershipNoAndPassword", this.membershipNoAndPassword.createRequestObject());
			}
			if(this.membershipCardNoAndPassword != null)
			{
				request_object.addProperty("membershipCardNoAndPassword", this.membershipCardNoAndPassword.createRequestObject());
			}
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerAuthType";
	}
}
