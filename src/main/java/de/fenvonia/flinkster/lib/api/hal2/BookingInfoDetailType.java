/*
 * Describes which parts of a booking's information to request. It has three boolean flags and
 * nested station and vehicle detail selectors. It can be parsed from a response or built with the
 * no-argument constructor. createRequestObject writes the parts in the same order readFromResponse
 * reads them: the flags through addBooleanProperty and the nested selectors through
 * addOptionalProperty.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Class BookingInfoDetailType.
 *
 */
public class BookingInfoDetailType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 2084055370777776266L;

    /**
     * These three flags are read with getBooleanProperty, unlike the nested selectors, which may
     * be absent.
     */
    public boolean bookingText;
    public StationInfoDetailType station;
    public VehicleInfoDetailType vehicle;
    public boolean price;
    public boolean extension;

    public BookingInfoDetailType(SoapObject response) {
        super(response);
    }

    // Default constructor.
    public BookingInfoDetailType() {
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        bookingText = response.getBooleanProperty("bookingText");

        // station and vehicle stay null when their elements are missing.
        SoapObject so = (SoapObject) response.getPropertyOrNull("station");
        if (so != null) {
            station = new StationInfoDetailType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("vehicle");
        if (so != null) {
            vehicle = new VehicleInfoDetailType(so);
        }

        price = response.getBooleanProperty("price");
        extension = response.getBooleanProperty("extension");

    }
    
    @Override
    public void createRequestObject(SoapObject requestObject) {

        // add properties
        addBooleanProperty("bookingText", bookingText, requestObject);
        // Nested selectors go through addOptionalProperty, so unset ones need no special handling
        // here.
        addOptionalProperty("station", station, requestObject);
        addOptionalProperty("vehicle", vehicle, requestObject);
        addBooleanProperty("price", price, requestObject);
        addBooleanProperty("extension", extension, requestObject);	
	}

    @Override
    protected String getDefaultName() {
        return "BookingInfoDetailType";
    }

}

// EOF
