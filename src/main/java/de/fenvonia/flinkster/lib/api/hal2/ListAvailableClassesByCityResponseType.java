/*
 * Top-level result of the classes-by-city call. readFromResponse wraps each "cityAndClasses" child
 * in a ListAvailableClassesByCityResponseListeType, which in turn reads that city and its classes,
 * and it also picks up an optional "warnings" block.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableClassesByCityResponseType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = -8777829507217529304L;
    public HalWarningListType warnings;
    public ArrayList<ListAvailableClassesByCityResponseListeType> cityAndClasses;
    
    public ListAvailableClassesByCityResponseType(){
        
    }

    public ListAvailableClassesByCityResponseType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableClassesByCityResponseType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // The list is allocated on every read, so callers can iterate cityAndClasses without a
        // null check even when the response lists no cities.
        cityAndClasses = new ArrayList<ListAvailableClassesByCityResponseListeType>(0);
        for (SoapObject cityAndClassresponse : response.getPropertyList("cityAndClasses")) {
            cityAndClasses.add(new ListAvailableClassesByCityResponseListeType(cityAndClassresponse));
        }
        // warnings stays null when the response carries none; an absent block is not treated as an
        // error.
        if ((tmp = (SoapObject) response.getPropertyOrNull("warnings")) != null) {
            warnings = new HalWarningListType(tmp);
        }
    }

}
