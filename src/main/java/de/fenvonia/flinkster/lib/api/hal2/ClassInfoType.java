/*
 * ClassInfoType is one vehicle class entry from a SOAP response: id, name, an optional examples
 * text and an optional booking mode. The optional parts are filled only when the request's
 * ClassInfoDetailType asked for them and the response contains them.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ClassInfoType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = -8246684639697902749L;
	
	public int uid;
	
	public String name;
	
	public String examples;
	
	public BookModeType bookMode;
	
	public ClassInfoType()
	{
		
	}
	
	public ClassInfoType(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.uid = soap.getIntProperty("uid");
		this.name = soap.getStringProperty("name");
		
		// Examples arrive as a single string, and the field is null when absent.
		this.examples = soap.getStringPropertyOrNull("examples");
		
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("bookMode");
		if (sub != null)
		{
			this.bookMode = new BookModeType(sub);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "ClassInfoType";
	}
	
}
