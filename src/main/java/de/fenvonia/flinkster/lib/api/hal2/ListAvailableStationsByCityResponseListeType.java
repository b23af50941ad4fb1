/*
 * One city with its stations from a stations-by-city response. readFromResponse reads an optional
 * "city" child and turns every "station" child into a StationInfoType, kept in response order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByCityResponseListeType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 3809623942616009656L;

    public CityInfoType city;
    public ArrayList<StationInfoType> station;

    public ListAvailableStationsByCityResponseListeType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableStationsByCityResponseListeType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        SoapObject tmp = null;
        // city is left null when the element has no "city" child.
        if ((tmp = (SoapObject) response.getPropertyOrNull("city")) != null) {
            city = new CityInfoType(tmp);
        }

        // The list is allocated before the loop, so station is empty and non-null when the element
        // holds no stations.
        station = new ArrayList<StationInfoType>(0);
        for (SoapObject stationResponse : response.getPropertyList("station")) {
            station.add(new StationInfoType(stationResponse));
        }
    }

}
