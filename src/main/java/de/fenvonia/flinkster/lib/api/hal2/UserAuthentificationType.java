/*
 * Carries a username and password, either read from a SOAP response or written into an outgoing
 * request under the same element names. The no-arg constructor leaves both fields null until the
 * caller sets them before calling createRequestObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class UserAuthentificationType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = -3704165531975687053L;
	public String username;
	public String password;
	
	public UserAuthentificationType(SoapObject response)
	{
		super(response);
	}

	public UserAuthentificationType()
	{
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		username = response.getStringProperty("username");
		password = response.getStringProperty("password");
	}

	@Override
	public void createRequestObject(SoapObject requestObject) 
	{
		requestObject.addProperty("username", username);
		requestObject.addProperty("password", password);
	}

	@Override
	protected String getDefaultName()
	{
		return "UserAuthentificationType";
	}

}
