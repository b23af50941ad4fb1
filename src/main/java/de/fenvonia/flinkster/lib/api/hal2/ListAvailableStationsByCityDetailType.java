/*
 * Detail flags for the stations-by-city call, read from a SOAP element. An optional "city" child
 * becomes a CityInfoDetailType, and an optional "station" child becomes a StationInfoDetailType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByCityDetailType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = 8524227133646535955L;

    public CityInfoDetailType city;
    public StationInfoDetailType station;

    public ListAvailableStationsByCityDetailType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableStationsByCityDetailType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // Both lookups reuse tmp but are independent of each other; a missing child leaves its
        // field null rather than failing.
        if ((tmp = (SoapObject) response.getPropertyOrNull("city")) != null) {
            city = new CityInfoDetailType(tmp);
        }

        if ((tmp = (SoapObject) response.getPropertyOrNull("station")) != null) {
            station = new StationInfoDetailType(tmp);
        }
    }

}
