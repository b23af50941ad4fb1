/*
 * Builds the bookVehicle SOAP request. The caller sets the technical user, search mode, timeframe,
 * geographic search, city, id lists, flags, prefill data, result limit and detail selector.
 * createRequestObject then writes them in a fixed order. The single-id helpers replace a whole
 * list with a one-element list. The timeframe and prefill helpers create their objects on first
 * use.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

/**
 * Class BookVehicleRequestType.
 *
 */
public class BookVehicleRequestType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 1834830688249348561L;

    /**
     * Must be set before createRequestObject, which calls technicalUser.createRequestObject()
     * without a null check.
     */
    public UserAuthentificationType technicalUser;

    public String bookingRequestMode = "search";
    public BookingRequestTimeframeType timeframe;
    public GeoPosSearchType geoPosSearch;
    public int cityUID;

    public ArrayList<Integer> stationUIDs;
    public ArrayList<Integer> vehicleUIDs;
    public ArrayList<Integer> vehiclePoolUIDs;
    public ArrayList<Integer> classUIDs;
    public ArrayList<Integer> membershipCardUIDs;
    public boolean openEnd;
    public boolean instantAccess;

    public PrefillBookingRequestType prefill;

    public boolean prioritizePreferredVehicles;
    /**
     * Always sent, so 10 results are requested unless the caller changes this value.
     */
    public int maxResults = 10;

    public BookVehicleDetailType detail;

    // Default constructor.
    public BookVehicleRequestType() {
    }

    public BookVehicleRequestType(SoapObject response) {
        super(response);
    }

    /**
     * Creates prefill on first use. After this call prefill is non-null and is included in the
     * request.
     */
    public PrefillBookingRequestType getPrefillType() {
        if (prefill == null) {
            prefill = new PrefillBookingRequestType();
        }
        return prefill;
    }

    public void resetTimeframe() {
        // A null timeframe leaves the timeframe element out of the request.
        timeframe = null;
    }

    public void setTimeFrame(Calendar begin, Calendar end) {
        // The existing timeframe object is reused, so anything holding a reference to it sees the
        // new dates.
        if (this.timeframe == null) {
            this.timeframe = new BookingRequestTimeframeType();
        }
        this.timeframe.begin = begin;
        this.timeframe.end = end;

    }

    /**
     * Requires a timeframe, set through setTimeFrame. If timeframe is null, this throws a
     * NullPointerException, and endDate does the same.
     */
    public Calendar beginDate() {

        return this.timeframe.begin;

    }

    public Calendar endDate() {

        return this.timeframe.end;

    }

    public void stationUID(int uid) {

        // Replaces any earlier list, so calling it twice keeps only the last uid.
        stationUIDs = new ArrayList<Integer>();
        stationUIDs.add(uid);

    }

    /**
     * Prefers the first vehicle uid, then the first pool uid, else 0. For example, an empty
     * vehicleUIDs list with vehiclePoolUIDs [7] gives 7.
     */
    public int requestUID() {
        if (vehicleUIDs != null && vehicleUIDs.size() > 0) {
            return vehicleUIDs.get(0).intValue();
        } else if (vehiclePoolUIDs != null && vehiclePoolUIDs.size() > 0) {
            return vehiclePoolUIDs.get(0).intValue();
        }

        return 0;
    }

    public void vehicleClassUID(int uid) {

        classUIDs = new ArrayList<Integer>();
        // A negative uid leaves an empty list. That sends no classUID element at all, unlike a
        // null list, which sends the boolean form.
        if (uid >= 0) {
            classUIDs.add(uid);
        }
    }

    public void vehicleUID(int uid) {

        vehicleUIDs = new ArrayList<Integer>();
        vehicleUIDs.add(uid);

    }
    
    public void vehiclePoolUID(int uid) {
    	vehiclePoolUIDs = new ArrayList<Integer>();
    	vehiclePoolUIDs.add(uid);
    }

    @Override
    public void createRequestObject(SoapObject requestObject) {
		requestObject.addProperty("technicalUser", technicalUser.createRequestObject());

	    // customer is inherited from HAL2Object.
	    addOptionalProperty("customer", customer, requestObject);
	    requestObject.addProperty("bookingRequestMode", bookingRequestMode);
	    addOptionalProperty("timeframe", timeframe, requestObject);
	    addOptionalProperty("geoPosSearch", geoPosSearch, requestObject);

	    // A cityUID of 0 or less is left out.
	    if (cityUID>0) {
	    	requestObject.addProperty("cityUID", Integer.toString(cityUID));
	    }
	    if (stationUIDs != null) {
	    	// Each id becomes its own repeated element, for example stationUIDs [3, 5] sends two
	    	// stationUID elements.
	    	for (Integer uid : stationUIDs) {
	    		requestObject.addProperty("stationUID", Integer.toString(uid));
	    	}
	    }
	    if (vehicleUIDs != null) {
	    	for (Integer uid : vehicleUIDs) {
	    		requestObject.addProperty("vehicleUID", Integer.toString(uid));
	    	}
	    }
	    if (vehiclePoolUIDs != null) {
	    	for (Integer uid : vehiclePoolUIDs) {
	    		requestObject.addProperty("vehiclePoolUID", Integer.toString(uid));
	    	}
	    }
	    if (classUIDs != null) {
	    	for (Integer uid : classUIDs) {
	    		requestObject.addProperty("classUID", Integer.toString(uid));
	    	}
	    } else {
	    	// With no class list set, classUID goes through addBooleanProperty with true instead
	    	// of as ids.
	    	addBooleanProperty("classUID", true, requestObject);
	    }
	    if (membershipCardUIDs != null) {
	    	for (Integer uid : membershipCardUIDs) {
	    		requestObject.addProperty("membershipCardUID", Integer.toString(uid));
	    	}
	    }
	    // openEnd and instantAccess are sent only as "true". False values are omitted.
	    if (openEnd) {
	    	requestObject.addProperty("openEnd", "true");
	    }
	    if (instantAccess) {
	    	requestObject.addProperty("instantAccess", "true");
	    }
	    addOptionalProperty("prefill", prefill, requestObject);
	    requestObject.addProperty("maxResults", Integer.toString(maxResults));
	    // Always sent, as "true" or "false".
	    requestObject.addProperty("prioritizePreferredVehicles", Boolean.toString(prioritizePreferredVehicles));
	    addOptionalProperty("detail", detail, requestObject);
    }

    @Override
    protected String getDefaultName() {
        // This is the SOAP element name of the request, not the class name.
        return "bookVehicle";
    }

}

/// EOF
