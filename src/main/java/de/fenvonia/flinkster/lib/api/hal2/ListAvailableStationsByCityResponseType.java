/*
 * Top-level result of the stations-by-city call. Each "cityAndStations" child is wrapped in a
 * ListAvailableStationsByCityResponseListeType, which reads that city and its stations, and an
 * optional "warnings" block is kept alongside.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByCityResponseType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = -8989369082071635679L;

    public HalWarningListType warnings;
    public ArrayList<ListAvailableStationsByCityResponseListeType> cityAndStations;

    public ListAvailableStationsByCityResponseType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableStationsByCityResponseType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // The list is recreated on each read, so it is non-null and empty when no city entries
        // come back, and a repeated read does not append to earlier results.
        cityAndStations = new ArrayList<ListAvailableStationsByCityResponseListeType>(0);
        for (SoapObject cityAndStationresponse : response.getPropertyList("cityAndStations")) {
            cityAndStations.add(new ListAvailableStationsByCityResponseListeType(cityAndStationresponse));
        }
        // warnings remains null when the response has no such block.
        if ((tmp = (SoapObject) response.getPropertyOrNull("warnings")) != null) {
            warnings = new HalWarningListType(tmp);
        }
    }

}
