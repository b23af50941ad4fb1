/*
 * Detail flags for the vehicles-by-class call, read from a SOAP element. An optional
 * "vehicleClass" child becomes a ClassInfoDetailType, and an optional "vehicle" child becomes a
 * VehicleInfoDetailType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByClassDetailType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = 211862121899778803L;

    public ClassInfoDetailType vehicleClass;
    public VehicleInfoDetailType vehicle;

    public ListAvailableVehiclesByClassDetailType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByClassDetailType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // Each lookup is independent, and a missing child leaves its field null instead of raising
        // an error.
        if ((tmp = (SoapObject) response.getPropertyOrNull("vehicleClass")) != null) {
            vehicleClass = new ClassInfoDetailType(tmp);
        }

        if ((tmp = (SoapObject) response.getPropertyOrNull("vehicle")) != null) {
            vehicle = new VehicleInfoDetailType(tmp);
        }
    }

}
