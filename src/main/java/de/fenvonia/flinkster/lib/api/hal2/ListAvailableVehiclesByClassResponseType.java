/*
 * Top-level result of the vehicles-by-class call. Each "classAndVehicles" child becomes a
 * ListAvailableVehiclesByClassResponseListeType holding one class and its vehicles, and an
 * optional "warnings" block is read after the list.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByClassResponseType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 5589927514111440971L;

    public HalWarningListType warnings;
    public ArrayList<ListAvailableVehiclesByClassResponseListeType> classAndVehicles;

    public ListAvailableVehiclesByClassResponseType(SoapObject response) {
        super(response);
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableVehiclesByClassResponseType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {
        SoapObject tmp = null;
        // The list is replaced on each read, so classAndVehicles is non-null and empty when no
        // classes come back.
        classAndVehicles = new ArrayList<ListAvailableVehiclesByClassResponseListeType>(0);
        for (SoapObject classAndVehiclesResponse : response.getPropertyList("classAndVehicles")) {
            classAndVehicles.add(new ListAvailableVehiclesByClassResponseListeType(classAndVehiclesResponse));
        }
        // warnings stays null when the response carries none.
        if ((tmp = (SoapObject) response.getPropertyOrNull("warnings")) != null) {
            warnings = new HalWarningListType(tmp);
        }
    }

}
