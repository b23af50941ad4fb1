/*
 * Detail flags for the vehicles-by-city call, read from a SOAP element. An optional "city" child
 * becomes a CityInfoDetailType, and an optional "vehicle" child becomes a VehicleInfoDetailType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByCityDetailType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = 3543189948047661022L;

    public CityInfoDetailType city;
    public VehicleInfoDetailType vehicle;

    public ListAvailableVehiclesByCityDetailType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByCityDetailType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // The two lookups are independent, and either field stays null when its child is missing.
        if ((tmp = (SoapObject) response.getPropertyOrNull("city")) != null) {
            city = new CityInfoDetailType(tmp);
        }

        if ((tmp = (SoapObject) response.getPropertyOrNull("vehicle")) != null) {
            vehicle = new VehicleInfoDetailType(tmp);
        }
    }

}
