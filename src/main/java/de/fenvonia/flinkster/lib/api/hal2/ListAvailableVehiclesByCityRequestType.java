/*
 * Builds the vehicles-by-city SOAP request into the caller's SoapObject. It writes the technical
 * user, the customer, the city uid list, the class uid list and the detail block, in that order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByCityRequestType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = -8236727893138741709L;

    public UserAuthentificationType technicalUser;
    public ArrayList<Integer> cityUID;
    public ArrayList<Integer> classUID;
    public ListAvailableVehiclesByCityDetailType detail;

    public ListAvailableVehiclesByCityRequestType(SoapObject response) {
        super(response);
    }

    @Override
    public void createRequestObject(SoapObject out) {
        // technicalUser, customer and detail are not optional and must all be set before this
        // is called.
        out.addProperty("technicalUser", this.technicalUser.createRequestObject());
        out.addProperty("customer", this.customer.createRequestObject());
        // Both uid lists go through the inherited addOptionalProperties, each under its own
        // element name, so cityUID entries come before classUID entries and both sit between
        // customer and detail.
        addOptionalProperties("cityUID", this.cityUID, out);
        addOptionalProperties("classUID", this.classUID, out);
        out.addProperty("detail", this.detail.createRequestObject());
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByCityRequestType";
    }
}
