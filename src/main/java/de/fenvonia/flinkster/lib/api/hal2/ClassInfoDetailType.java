/*
 * ClassInfoDetailType is a set of flags that choose which optional parts, examples and booking
 * mode, the class results should include. It can be read back from a response or written into a
 * request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ClassInfoDetailType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = 8149229335734522318L;
	
	public boolean examples;
	
	public boolean bookMode;
	
	public ClassInfoDetailType(SoapObject soap)
	{
		super(soap);
	}
	
	public ClassInfoDetailType()
	{
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.examples = soap.getBooleanProperty("examples");
		this.bookMode = soap.getBooleanProperty("bookMode");
	}
	
	@Override
	public void createRequestObject(SoapObject soap)
	{
		// A true flag adds an element with no value; a false flag adds nothing, so the request
		// only names the parts it wants.
		if (this.examples)
		{
			soap.addProperty("examples", null);
		}
		
		if (this.bookMode)
		{
			soap.addProperty("bookMode", null);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "ClassInfoDetailType";
	}
	
}
