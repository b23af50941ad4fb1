/*
 * Models one station as read from a SOAP response, with helpers that derive its kind, zone and
 * address text. readFromResponse fills the fields: uid and name unconditionally, nested parts only
 * when present, and alternative stations recursively as further StationInfoType objects. The kml
 * list is shared by several helpers: kmlLink takes its first entry, zoneId reuses that link, and
 * isVirtual and cachedZone build on it.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import android.content.Context;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class StationInfoType extends HAL2Object implements Serializable
{
    private static final long serialVersionUID = 2216643555450751971L;
	/**
	 * Die ID der Station.
	 */
	public int uid;
	/**
	 * Das Kürzel der Station.
	 */
	public String shortHand;
	/**
	 * Name der Station.
	 */
	public String name;
	/**
	 * Geographische Koordinaten der Station.
	 */
	public GeoPosType geoPos;
	/**
	 * only Station Attribute.
	 */
	public BookModeType bookMode;
	/**
	 * only Station attribute. Array 0..oo
	 */
	public ArrayList<StationInfoType> alternatives;
	/**
	 * only Station Attribute.
	 */
	public AddressInfoType address;
	/**
	 * only Station Attribute.
	 */
	public StationImageType image;
	/**
	 * only Station Attribute.
	 */
	public ArrayList<StationKmlType> kml;
	
	/**
	 * only Station Attribute.
	 */
	public StationAccessInfoType accessInfo;
	
	/** 
     * nur wahr wenn es mindestens ein fixParking gibt
     */
	public boolean hasFixedParkings;
	
	/**
	 * only station attribute.
	 */
	public CompanyInfo company;
	
	public StationInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
		protected String getDefaultName()
		{
			return "StationInfoType";
		}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		uid = response.getIntProperty("uid");
		name = response.getStringProperty("name");
		shortHand = response.getStringPropertyOrNull("shortHand");
		
		SoapObject obj = (SoapObject) response.getPropertyOrNull("geoPos");
		if (obj != null)
			this.geoPos = new GeoPosType(obj);
		
		obj = (SoapObject) response.getPropertyOrNull("bookMode");
		if (obj != null)
			this.bookMode = new BookModeType(obj);
		
		// Both lists are replaced with fresh empty lists before filling, so after reading they are
		// non-null even when the response has no such elements.
		this.alternatives = new ArrayList<StationInfoType>(0);
		for ( SoapObject object : response.getPropertyList("alternatives") )
			this.alternatives.add(new StationInfoType(object));
		
		obj = (SoapObject) response.getPropertyOrNull("address");
		if (obj != null)
			this.address = new AddressInfoType(obj);
		
		obj = (SoapObject) response.getPropertyOrNull("image");
		if (obj != null)
			this.image = new StationImageType(obj);

		this.kml = new ArrayList<StationKmlType>(0);
		for ( SoapObject object : response.getPropertyList("kml") )
			this.kml.add(new StationKmlType(object));
				
		obj = (SoapObject) response.getPropertyOrNull("accessInfo");
		if (obj != null)
			this.accessInfo = new StationAccessInfoType(obj);
		
		// Any present value other than "false", in any letter case, counts as true: "true" or "1"
		// set the flag, while an absent element leaves it false.
		String hasFixed = response.getStringPropertyOrNull("hasFixedParkings");
		if (hasFixed != null && !hasFixed.equalsIgnoreCase("false"))
			this.hasFixedParkings = true;
		
		obj = (SoapObject) response.getPropertyOrNull("company");
		if (obj != null)
			this.company = new CompanyInfo(obj);
	}

	/**
	 * virtuelle Station. Keine festen Plätze, aber zonenbuchbar
	 * @return  nur wahr wenn es keine fixedParkings, aber einen kmlLink gibt
	 */
	public boolean isVirtual()
	{
		return !hasFixedParkings && kmlLink() != null;
	}

	/**
	 * bevorzugte Station.
	 * @return  hasCompanyPreferredVehicles von bookMode
	 */
	public boolean isPreferredStation()
	{
		return bookMode != null && bookMode.hasCompanyPreferredVehicles;
	}

	public boolean isMulticity ()
	{
		if (this.company == null)
			return false;
		// Compares the company id with a fixed literal; with no company the check stops early and
		// returns false.
		return  "5200".equals(this.getCompanyId());
	}
	
	public StationZone cachedZone (Context context)
	{
		String zoneId = zoneId();
		// Without a zone id, meaning no kml link, no lookup is made and null is returned;
		// otherwise the zone is looked up through DataManager for the given context.
		return zoneId != null ? DataManager.EnsureCurrent(context).cachedZone(zoneId) : null;
	}

	public String zoneId()
	{
		return kmlLink();
	}

	public String kmlLink()
	{
		// Only the first kml entry counts; a null or empty list gives null.
		return (kml == null || kml.size() == 0) ? null : kml.get(0).kmlLink;
	}

	public String getCompanyId()
	{
		return (this.company == null) ? null : this.company.companyID;
	}

	public String shortAddressString()
	{
		// A missing address yields an empty string rather than null, so callers can display the
		// result directly.
		return address == null ? "" : address.shortAddress();
	}

	public String longAddressString()
	{
		return address == null ? "" : address.longAddress();
	}

}
