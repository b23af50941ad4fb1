/*
 * Represents the customer record returned by GetCustomerInfo. It parses name, station, contract,
 * card and booking-display data, the filter criteria, the membership number and the authKey from a
 * SOAP response. Single children become nested objects only when present, while repeated
 * membershipCard and bookingInfoSubmission elements are collected into lists. The response uid is
 * kept as conciergeUID, which setConciergeUID can replace and from which getConciergeSecret
 * derives a hashed value.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import com.seltetec.core.SecureStorage;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerInfoType
 * 
 * 
 */
public class CustomerInfoType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -3142526973103499515L;

	private String				conciergeUID;

	private String				conciergeLocationId;

	/**
	 * Namensdaten (optional)
	 */
	public CustomerInfoNameType name;
	/**
	 * Stationsdaten (optional)
	 */
	public StationInfoType station;
	/**
	 * Vertragsdaten (optional)
	 */
	public ContractInfoType contract;
	/**
	 * Kartendaten (optional)
	 */
	public ArrayList<MembershipCardInfoType> membershipCard;
	/**
	 * Buchungsanzeigedaten (optional)
	 */
	public ArrayList<BookinginfoSubmissionType> bookingInfoSubmission;
	/**
	 * Von der Abfrage nach Buchungen, Garagen bzw. St√§dten ausgeschlossene Anbieter (optional)
	 */
	public CustomerBookingFilterCriteriaType customerBookingFilterCriteria;

	/**
	 * Mitgliedsnr.
	 */
	public String membershipNo;

	/**
	 * Authentifizierungsschlüssel
	 */
	public String authKey;

	public CustomerInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// The element named uid is stored as conciergeUID rather than under a uid field, so both
		// getConciergeUID and getConciergeSecret depend on it.
		this.conciergeUID = response.getStringProperty("uid");
		this.authKey = response.getStringProperty("authKey");
		this.membershipNo = response.getStringPropertyOrNull("membershipNo");
		SoapObject name_object = (SoapObject)response.getPropertyOrNull("name");
		if(name_object != null)
		{
			name = new CustomerInfoNameType(name_object);
		}
		SoapObject station_object = (SoapObject)response.getPropertyOrNull("station");
		if(station_object != null)
		{
			station = new StationInfoType(station_object);
		}
		SoapObject contract_object = (SoapObject)response.getPropertyOrNull("contract");
		if(contract_object != null)
		{
			contract = new ContractInfoType(contract_object);
		}
		// Both lists are allocated before their loops. After a successful parse they are non-null
		// and hold the elements in response order.
		membershipCard = new ArrayList<MembershipCardInfoType>(0);
		for (SoapObject o : response.<SoapObject>getPropertyList("membershipCard"))
		{
			membershipCard.add(new MembershipCardInfoType(o));
		}
		bookingInfoSubmission = new ArrayList<BookinginfoSubmissionType>(0);
		for (SoapObject o : response.<SoapObject>getPropertyList("bookingInfoSubmission"))
		{
			bookingInfoSubmission.add(new BookinginfoSubmissionType(o));
		}
		SoapObject customerBookingFilterCriteria_object = (SoapObject)response.getPropertyOrNull("customerBookingFilterCriteria");
		if(customerBookingFilterCriteria_object != null)
		{
			customerBookingFilterCriteria = new CustomerBookingFilterCriteriaType(customerBookingFilterCriteria_object);
		}
	}

	/**
	 * Returns an empty string when no name element was parsed, and otherwise the first-plus-last
	 * form from the name.
	 */
	public String getCustomerNameString()
	{
		return name == null ? "" : name.getNameString();
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerInfoType";
	}

	public void setConciergeUID(String uid)
	{
		this.conciergeUID = uid;
	}

	public String getConciergeUID()
	{
		return this.conciergeUID;
	}

	/**
	 * The value is computed on each call from the current conciergeUID through SecureStorage.md5,
	 * so it changes whenever the uid is replaced.
	 */
	public String getConciergeSecret()
	{
		return SecureStorage.md5(conciergeUID);
	}

}
