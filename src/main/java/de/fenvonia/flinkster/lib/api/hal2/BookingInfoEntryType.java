/*
 * Holds one uid and value pair. It is built directly by the caller and written into a request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class BookingInfoEntryType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 3243072336926710340L;

    public int uid;
    public String value;

    /**
     * The only constructor takes the values directly. readFromResponse can still overwrite both
     * from a response.
     */
    public BookingInfoEntryType(int uid, String value) {
        this.uid = uid;
        this.value = value;
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        uid = response.getIntProperty("uid");
        value = response.getStringProperty("value");

    }

    @Override
    public void createRequestObject(SoapObject requestObject) {
    	// uid is added as an int, unlike BookVehicleRequestType, which converts its ids to
    	// strings.
    	requestObject.addProperty("uid", uid);
    	requestObject.addProperty("value", value);
    }

    @Override
    protected String getDefaultName() {
        return "BookingInfoEntryType";
    }

}

// EOF
