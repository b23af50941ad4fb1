/*
 * One vehicle class with its vehicles from a vehicles-by-class response. readFromResponse reads an
 * optional "vehicleClass" child as a ClassInfoType and turns each "vehicle" child into a
 * VehicleInfoType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByClassResponseListeType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = -2704554554634513577L;

    public ClassInfoType vehicleClass;
    public ArrayList<VehicleInfoType> vehicle;

    public ListAvailableVehiclesByClassResponseListeType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByClassResponseListeType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        SoapObject tmp = null;
        // vehicleClass stays null when the element has no such child.
        if ((tmp = (SoapObject) response.getPropertyOrNull("vehicleClass")) != null) {
            vehicleClass = new ClassInfoType(tmp);
        }

        // The list is created before the loop, so vehicle is non-null and empty when no vehicles
        // are listed; entries keep the response order.
        vehicle = new ArrayList<VehicleInfoType>(0);
        for (SoapObject vehicleResponse : response.getPropertyList("vehicle")) {
            vehicle.add(new VehicleInfoType(vehicleResponse));
        }
    }

}
