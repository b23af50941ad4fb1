/*
 * Top-level result of the vehicles-by-city call. Each "cityAndVehicles" child becomes a
 * ListAvailableVehiclesByCityResponseListeType holding one city and its vehicles, and an optional
 * "warnings" block is read after the list.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByCityResponseType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 8433938407805969644L;

    public HalWarningListType warnings;
    public ArrayList<ListAvailableVehiclesByCityResponseListeType> cityAndVehicles;

    public ListAvailableVehiclesByCityResponseType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByCityResponseType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // The list is replaced on every read rather than appended to, and it is left empty, not
        // null, when the response lists no cities.
        cityAndVehicles = new ArrayList<ListAvailableVehiclesByCityResponseListeType>(0);
        for (SoapObject cityAndVehiclesResponse : response.getPropertyList("cityAndVehicles")) {
            cityAndVehicles.add(new ListAvailableVehiclesByCityResponseListeType(cityAndVehiclesResponse));
        }
        // warnings stays null if the response has no such block.
        if ((tmp = (SoapObject) response.getPropertyOrNull("warnings")) != null) {
            warnings = new HalWarningListType(tmp);
        }
    }

}
