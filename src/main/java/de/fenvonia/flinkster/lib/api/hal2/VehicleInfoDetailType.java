/*
 * Describes which parts of a vehicle record a HAL 2 request should ask for, using boolean switches
 * plus nested detail selectors for class, example vehicle and station. An instance is either
 * filled from a SOAP response, through the constructor that hands the response to HAL2Object, or
 * built in code and written out with createRequestObject. Both directions use the same property
 * names. The one exception is that geoPos is only ever written, with a fixed true, and is never
 * read back.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class VehicleInfoDetailType extends HAL2Object implements Serializable {
	private static final long  serialVersionUID	= 5020897347624204313L;
	// hal 2 properties
	public boolean             modelAndBrand;
	public ClassInfoDetailType vehicleClass;
	public boolean             poolFix;
	public boolean             bookingInfoSubmission;
	/**
	 * Recursive selector: the example vehicle's details are described by another
	 * VehicleInfoDetailType, which may carry its own example vehicle in turn.
	 */
	public VehicleInfoDetailType		   exampleVehicle;
	public boolean             hourlyRate;
	public boolean             additionalInfo;
	public boolean             equipment;
	public boolean             accessIcon;
	public boolean             vehicleImage;
	public StationInfoDetailType		   station;

	// constructors
	public VehicleInfoDetailType(SoapObject response) {
		super(response);
	}

	public VehicleInfoDetailType() {
		// for creation in code
	}

	// response parsing
	@Override
	protected void readFromResponse(SoapObject response) {
		modelAndBrand = response.getBooleanProperty("modelAndBrand");
		// Nested selectors are optional, because getPropertyOrNull yields null for an absent tag.
		// When the tag is absent the field keeps its current value, which is null for a freshly
		// built object. The response tag is "class", and the field cannot share that name because
		// it is a Java keyword.
		SoapObject vehicleClassResponse = (SoapObject) response.getPropertyOrNull("class");
		if (vehicleClassResponse != null)
			vehicleClass = new ClassInfoDetailType(vehicleClassResponse);
		poolFix = response.getBooleanProperty("poolFix");
		bookingInfoSubmission = response.getBooleanProperty("bookingInfoSubmission");
		SoapObject exampleVehicleResponse = (SoapObject) response.getPropertyOrNull("exampleVehicle");
		if (exampleVehicleResponse != null)
			exampleVehicle = new VehicleInfoDetailType(exampleVehicleResponse);
		hourlyRate = response.getBooleanProperty("hourlyRate");
		additionalInfo = response.getBooleanProperty("additionalInfo");
		equipment = response.getBooleanProperty("equipment");
		accessIcon = response.getBooleanProperty("accessIcon");
		vehicleImage = response.getBooleanProperty("vehicleImage");
		SoapObject stationResponse = (SoapObject) response.getPropertyOrNull("station");
		if (stationResponse != null)
			station = new StationInfoDetailType(stationResponse);
	}

	// request creation
	@Override
	public void createRequestObject(SoapObject requestObject) {
		// geoPos is always requested
		addBooleanProperty("geoPos", true, requestObject);
		// The order of properties mirrors readFromResponse. When adding a property, keep both
		// methods in step so that request and response stay symmetric.
		addBooleanProperty("modelAndBrand", modelAndBrand, requestObject);
		addOptionalProperty("class", vehicleClass, requestObject);
		addBooleanProperty("poolFix", poolFix, requestObject);
		addBooleanProperty("bookingInfoSubmission", bookingInfoSubmission, requestObject);
		addOptionalProperty("exampleVehicle", exampleVehicle, requestObject);
		addBooleanProperty("hourlyRate", hourlyRate, requestObject);
		addBooleanProperty("additionalInfo", additionalInfo, requestObject);
		addBooleanProperty("equipment", equipment, requestObject);
		addBooleanProperty("accessIcon", accessIcon, requestObject);
		addBooleanProperty("vehicleImage", vehicleImage, requestObject);
		addOptionalProperty("station", station, requestObject);
	}

	/**
	 * Name HAL2Object uses for this type when no other element name is given.
	 */
	@Override
	protected String getDefaultName() {
		return "VehicleInfoDetailType";
	}
}
