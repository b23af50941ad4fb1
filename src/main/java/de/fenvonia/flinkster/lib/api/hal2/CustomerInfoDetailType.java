/*
 * Selects which parts of the customer record a GetCustomerInfo request should return. Boolean
 * fields switch simple sections on or off. station, membershipCard and
 * customerBookingFilterCriteria are nested detail objects that select their own parts. An instance
 * is built with the no-argument constructor and serialized through createRequestObject, and
 * GetCustomerInfoRequestDetailType wraps it under the customer element.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerInfoDetailType
 * 
 * 
 */
public class CustomerInfoDetailType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -2216126096478242686L;

	/**
	 * Namensdaten (obligatorisch)
	 */
	public boolean name;
	/**
	 * Stationsdaten (optional)
	 */
	public StationInfoDetailType station;
	/**
	 * Vertragsdaten (optional)
	 */
	public boolean contract;
	/**
	 * Kartendaten (optional)
	 */
	public MembershipCardInfoDetailType membershipCard;
	/**
	 * Buchungsanzeigedaten (optional)
	 */
	public boolean bookingInfoSubmission;
	/**
	 * Von der Abfrage nach Buchungen, Garagen bzw. St√§dten ausgeschlossene Anbieter (obligatorisch)
	 */
	public CustomerBookingFilterCriteriaDetailType customerBookingFilterCriteria;

	public CustomerInfoDetailType(SoapObject response)
	{
		super(response);
	}

	public CustomerInfoDetailType()
	{
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// Primitive booleans cannot be absent, so a parsed response always sets name, contract and
		// bookingInfoSubmission. The three object fields stay null when their child element is
		// missing.
		name = response.getBooleanProperty("name");
		SoapObject station_object = (SoapObject)response.getPropertyOrNull("station");
		if(station_object != null)
		{
			station = new StationInfoDetailType(station_object);
		}
		contract = response.getBooleanProperty("contract");
		SoapObject membershipCard_object = (SoapObject)response.getPropertyOrNull("membershipCard");
		if(membershipCard_object != null)
		{
			membershipCard = new MembershipCardInfoDetailType(membershipCard_object);
		}
		bookingInfoSubmission = response.getBooleanProperty("bookingInfoSubmission");
		SoapObject customerBookingFilterCriteria_object = (SoapObject)response.getPropertyOrNull("customerBookingFilterCriteria");
		if(customerBookingFilterCriteria_object != null)
		{
			customerBookingFilterCriteria = new CustomerBookingFilterCriteriaDetailType(customerBookingFilterCriteria_object);
		}
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		// Each boolean goes through addBooleanProperty and each nested object through
		// addOptionalProperty. They are written in the same element order in which
		// readFromResponse reads them.
		addBooleanProperty("name", this.name, request_object);
		addOptionalProperty("station", this.station, request_object);
		addBooleanProperty("contract", this.contract, request_object);
		addOptionalProperty("membershipCard", this.membershipCard, request_object);
		addBooleanProperty("bookingInfoSubmission", this.bookingInfoSubmission, request_object);
		addOptionalProperty("customerBookingFilterCriteria", this.customerBookingFilterCriteria, request_object);
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerInfoDetailtType";
	}
}
