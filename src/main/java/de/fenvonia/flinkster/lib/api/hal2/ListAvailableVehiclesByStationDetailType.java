/*
 * Detail block for the vehicles-by-station call, used in both directions. readFromResponse fills
 * station and vehicle from optional children, and createRequestObject writes back only the fields
 * that are set, so either field may be left null when building a request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByStationDetailType extends HAL2Object implements Serializable {

  private static final long serialVersionUID = -1980170853718448923L;

  public StationInfoDetailType station;
  public VehicleInfoDetailType vehicle;

  public ListAvailableVehiclesByStationDetailType(SoapObject response) {
    super(response);
  }

  public ListAvailableVehiclesByStationDetailType() {
  }

  @Override
  protected void readFromResponse(SoapObject response) {
    SoapObject tmp = null;
    if ((tmp = (SoapObject) response.getPropertyOrNull("station")) != null) {
      station = new StationInfoDetailType(tmp);
    }

    if ((tmp = (SoapObject) response.getPropertyOrNull("vehicle")) != null) {
      vehicle = new VehicleInfoDetailType(tmp);
    }
  }

  @Override
  public void createRequestObject(SoapObject out) {

    // Both fields are optional here, unlike in the geo-position detail; when both are null,
    // nothing is added and out is left unchanged.
    if (this.station != null) {
      out.addProperty("station", this.station.createRequestObject());
    }
    
    if (this.vehicle != null) {
      out.addProperty("vehicle", this.vehicle.createRequestObject());
    }
  }

  @Override
  protected String getDefaultName() {
    return "ListAvailableVehiclesByStationDetailType";
  }

}
