/*
 * Builds the stations-by-city SOAP request from a technical user, a customer, a list of city uids
 * and a detail block. It writes them, in that order, into the caller's SoapObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByCityRequestType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = -8872938754577485621L;

    public UserAuthentificationType technicalUser;
    public ArrayList<Integer> cityUID;
    public ListAvailableStationsByCityDetailType detail;

    public ListAvailableStationsByCityRequestType(SoapObject response) {
        super(response);
    }

    @Override
    public void createRequestObject(SoapObject out) {
        // No part is optional here. technicalUser, customer, cityUID and detail must all be set
        // before serialising.
        out.addProperty("technicalUser", this.technicalUser.createRequestObject());
        out.addProperty("customer", this.customer.createRequestObject());
        // Each uid becomes its own repeated "cityUID" property in list order, so [3, 7] yields two
        // elements. An empty list writes none, and a null list throws before detail is added.
        for (Integer uid : this.cityUID) {
            out.addProperty("cityUID", uid);
        }
        out.addProperty("detail", this.detail.createRequestObject());
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableStationsByCityRequestType";
    }
}
