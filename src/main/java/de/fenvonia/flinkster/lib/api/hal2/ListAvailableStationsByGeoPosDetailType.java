/*
 * Detail block for the stations-by-geo-position call, used in both directions. readFromResponse
 * fills station from an optional "station" child, and createRequestObject writes station back out.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByGeoPosDetailType extends HAL2Object implements Serializable {
  private static final long serialVersionUID = 2903941695627361831L;

  public StationInfoDetailType station;

  public ListAvailableStationsByGeoPosDetailType(SoapObject response) {
    super(response);
  }

  public ListAvailableStationsByGeoPosDetailType() {
  }

  @Override
  protected void readFromResponse(SoapObject response) {
    SoapObject tmp;
    if ((tmp = (SoapObject) response.getPropertyOrNull("station")) != null) {
      this.station = new StationInfoDetailType(tmp);
    }

  }

  @Override
  protected String getDefaultName() {
    return "ListAvailableStationsByGeoPosDetailType";
  }

  @Override
  public void createRequestObject(SoapObject out) {
    // station is dereferenced without a null check, so it must be set before serialising, even
    // though reading a response without a "station" child leaves it null.
    out.addProperty("station", this.station.createRequestObject());


  }

}
