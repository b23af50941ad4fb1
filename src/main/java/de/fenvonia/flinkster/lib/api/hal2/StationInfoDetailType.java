/*
 * Selects which station details to request, and can also read the same flags back from a SOAP
 * response. Each flag names one detail element; createRequestObject sends an empty element for
 * every flag that is true and nothing for a false one. An instance made with the no-arg
 * constructor asks only for bookMode and company, since those two start as true.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class StationInfoDetailType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = -3910129153932053330L;
	public boolean geoPos;
	public boolean bookMode = true;
	public boolean alternatives;
	public boolean address;
	public boolean image;
	public boolean kml;
	public boolean accessInfo;
	public boolean fixedParkings;
	public boolean company = true;

	public StationInfoDetailType(SoapObject response)
	{
		super(response);
	}

	public StationInfoDetailType()
	{
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// Every flag is overwritten here, including the two that start as true, so a response that
		// reports them as false clears them.
		geoPos = response.getBooleanProperty("geoPos");
		bookMode = response.getBooleanProperty("bookMode");
		alternatives = response.getBooleanProperty("alternatives");
		address = response.getBooleanProperty("address");
		image = response.getBooleanProperty("image");
		kml = response.getBooleanProperty("kml");
		accessInfo = response.getBooleanProperty("accessInfo");
		fixedParkings = response.getBooleanProperty("fixedParkings");
		company = response.getBooleanProperty("company");		
	}
	/**
	 * Properties are appended in the order of the checks below, so the requested details always
	 * appear in this fixed sequence.
	 */
	@Override
	public void createRequestObject(SoapObject requestObject)
	{
		// nur angeforderte Details werden als leere Elemente mitgeschickt
		if (this.geoPos)
			requestObject.addProperty("geoPos", null);
		if (this.bookMode)
			requestObject.addProperty("bookMode", null);
		if (this.alternatives)
			requestObject.addProperty("alternatives", null);
		if (this.address)
			requestObject.addProperty("address", null);
		if (this.image)
			requestObject.addProperty("image", null);
		if (this.kml)
			requestObject.addProperty("kml", null);
		if (this.accessInfo)
			requestObject.addProperty("accessInfo", null);
		if (this.fixedParkings)
			requestObject.addProperty("fixedParkings", null);
		if (this.company)
			requestObject.addProperty("company", null);
	}

	@Override
	protected String getDefaultName()
	{
		return "StationInfoDetailType";
	}

}
