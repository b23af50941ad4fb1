/*
 * CompanyInfo reads a company's identifier and optional short name from a SOAP response. Unlike
 * its sibling types, getDefaultName returns "company" instead of the class name.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CompanyInfo extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = -6423625437342956809L;
	
	/**
	 * unique identifier
	 */
	public String companyID;
	
	/**
	 * optional: short name of company
	 */
	public String companyNameShort;
	
	public CompanyInfo(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		// The identifier is read with the non-OrNull getter, while the short name may be null.
		this.companyID = soap.getStringProperty("companyID");
		this.companyNameShort = soap.getStringPropertyOrNull("companyNameShort");
	}
	
	@Override
	protected String getDefaultName()
	{
		return "company";
	}
}
