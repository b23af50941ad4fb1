/*
 * Builds the vehicles-by-class SOAP request into the caller's SoapObject. It writes the technical
 * user, the customer, the city, class and station uid lists, and then the detail block, in that
 * order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByClassRequestType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = 7756398545861290782L;

    public UserAuthentificationType technicalUser;
    public ArrayList<Integer> cityUID;
    public ArrayList<Integer> classUID;
    public ArrayList<Integer> stationUID;
    public ListAvailableVehiclesByClassDetailType detail;

    public ListAvailableVehiclesByClassRequestType(SoapObject response) {
        super(response);
    }

    @Override
    public void createRequestObject(SoapObject out) {
        // technicalUser, customer and detail are dereferenced with no null check, so all three
        // must be set before this method is called.
        out.addProperty("technicalUser", this.technicalUser.createRequestObject());
        out.addProperty("customer", this.customer.createRequestObject());
        // Each of the three uid lists passes through the inherited addOptionalProperties under its
        // own element name; their order here fixes their order in the message.
        addOptionalProperties("cityUID", this.cityUID, out);
        addOptionalProperties("classUID", this.classUID, out);
        addOptionalProperties("stationUID", this.stationUID, out);
        out.addProperty("detail", this.detail.createRequestObject());
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByClassRequestType";
    }
}
