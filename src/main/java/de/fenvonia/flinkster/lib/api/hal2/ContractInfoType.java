/*
 * Maps a contract record from a SOAP response onto public fields: contract start, tariff name, the
 * dates up to which monthly and membership fees were processed, a deductible price, and the sipak
 * name and end date. Date strings are converted by the inherited readDate, and the deductible
 * becomes a nested PriceType parsed from its own child SoapObject. The type only reads data: it
 * overrides readFromResponse but not createRequestObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element ContractInfoType
 * 
 * 
 */
public class ContractInfoType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 3734455762218693722L;

	/**
	 * Vertragsbeginn
	 */
	public Calendar begin;
	/**
	 * Name des Tarifs (optional)
	 */
	public String tariffName;
	/**
	 * Letztes Datum bis zu dem S/P Daten verarbeitet wurden (optional)
	 */
	public Calendar monthlyFeeCalculatedUntil;

	/**
	 * Letztes Datum bis zu dem die Mitgliedsbeitragsdaten verarbeitet wurden (zuerst Mitgliedsbeitrag gebucht!)
	 * (optional)
	 */
	public Calendar membershipFeeCalculatedUntil;

	/**
	 * Eigenbeteiligung im Schaden (optional)
	 */
	public PriceType deductible;

	/**
	 * sipakName
	 */
	public String sipakName;

	/**
	 * sipakDateEnd
	 */
	public Calendar sipakDateEnd;

	public ContractInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// Each date field is set only when its string is non-null. An absent value therefore
		// leaves the Calendar null instead of passing null to readDate.
		String begin_value = response.getStringProperty("begin");
		if(begin_value != null)
		{
			begin = readDate(begin_value);
		}
		tariffName = response.getStringPropertyOrNull("tariffName");
		String monthlyFeeCalculatedUntil_value = response.getStringPropertyOrNull("monthlyFeeCalculatedUntil");
		if(monthlyFeeCalculatedUntil_value != null)
		{
			monthlyFeeCalculatedUntil = readDate(monthlyFeeCalculatedUntil_value);
		}
		String membershipFeeCalculatedUntil_value = response.getStringPropertyOrNull("membershipFeeCalculatedUntil");
		if(membershipFeeCalculatedUntil_value != null)
		{
			membershipFeeCalculatedUntil = readDate(membershipFeeCalculatedUntil_value);
		}
		// The deductible is a complex child element, so it is fetched as a SoapObject and parsed
		// by PriceType. When the element is absent, deductible stays null.
		SoapObject deductible_object = (SoapObject)response.getPropertyOrNull("deductible");
		if(deductible_object != null)
		{
			deductible = new PriceType(deductible_object);
		}
		sipakName = response.getStringPropertyOrNull("sipakName");
		String sipakDateEnd_value = response.getStringProperty("sipakDateEnd");
		if(sipakDateEnd_value != null)
		{
			sipakDateEnd = readDate(sipakDateEnd_value);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "ContractInfoType";
	}
}
