/*
 * Builds the Api.getVehicle request, which names exactly one vehicle or pool in a one-element
 * array. An explicit vehicle UID takes precedence over an explicit pool UID. If neither is set, it
 * falls back to the vehicle field, using its vehicle UID when present and its pool UID otherwise.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.model.Vehicle;
import de.fenvonia.flinkster.api.hal3.responses.GetVehicleResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public class GetVehicleRequest extends HAL3RequestObject {

    private Vehicle vehicle;
    private String vehicleUID;
    private String vehiclePoolUID;

    // only set one
    public void setVehicleUID(String vehicleUID) {
        this.vehicleUID = vehicleUID;
    }

    public void setVehiclePoolUID(String vehiclePoolUID) {
        this.vehiclePoolUID = vehiclePoolUID;
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // Each branch opens an array and leaves it open; the shared writeEndArray below closes
        // whichever array was started.
        if (vehicleUID != null) {
            gen.writeArrayFieldStart("vehicleUID");
            gen.writeString(vehicleUID);
        }
        else if (vehiclePoolUID != null) {
            gen.writeArrayFieldStart("vehiclePoolUID");
            gen.writeString(vehiclePoolUID);
        }
        else {
            // A vehicle without a vehicle UID is requested by its pool UID.
            if (vehicle.getVehicleUID() == null) {
                gen.writeArrayFieldStart("vehiclePoolUID");
                gen.writeString(vehicle.getPoolUID());
            }
            else {
                gen.writeArrayFieldStart("vehicleUID");
                gen.writeString(vehicle.getVehicleUID());
            }
        }
        gen.writeEndArray();
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new GetVehicleResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.getVehicle";
    }
}
