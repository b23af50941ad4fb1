/*
 * One city with its vehicles from a vehicles-by-city response. readFromResponse reads an optional
 * "city" child and turns every "vehicle" child into a VehicleInfoType, in response order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByCityResponseListeType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = -8455133027977309378L;

    public CityInfoType city;
    public ArrayList<VehicleInfoType> vehicle;

    public ListAvailableVehiclesByCityResponseListeType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByCityResponseListeType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        SoapObject tmp = null;
        // city is left null when the element has no "city" child.
        if ((tmp = (SoapObject) response.getPropertyOrNull("city")) != null) {
            city = new CityInfoType(tmp);
        }

        // The list is allocated before the loop, so vehicle is empty and non-null when no vehicles
        // are listed.
        vehicle = new ArrayList<VehicleInfoType>(0);
        for (SoapObject vehicleResponse : response.getPropertyList("vehicle")) {
            vehicle.add(new VehicleInfoType(vehicleResponse));
        }
    }

}
