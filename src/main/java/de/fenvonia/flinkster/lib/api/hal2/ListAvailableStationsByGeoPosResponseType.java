/*
 * Result of the stations-by-geo-position call. readFromResponse turns each "station" child into a
 * StationInfoType and keeps it in one flat list, with no city grouping and no warnings block read.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByGeoPosResponseType extends HAL2Object implements Serializable {
  private static final long serialVersionUID = -6924930579487768066L;
  public ArrayList<StationInfoType> stations;

  public ListAvailableStationsByGeoPosResponseType(SoapObject response) {
    super(response);
  }

  public ListAvailableStationsByGeoPosResponseType() throws SoapFault {
  }

  @Override
  protected void readFromResponse(SoapObject response) {
    // The list is recreated on each read, so stations is non-null even when nothing matches. Its
    // size can be smaller than the number of "station" children: five entries of which two lack a
    // geoPos give three.
    this.stations = new ArrayList<StationInfoType>(0);
    StationInfoType station;
    for (SoapObject stationResponse : response.getPropertyList("station")) {
      station = new StationInfoType(stationResponse);
      // only stations with a known position are kept
      if (station.geoPos != null)
      {
        stations.add(station);
      }
    }
    
  }

  @Override
  protected String getDefaultName() {
    return "ListAvailableStationsByGeoPosResponseType";
  }

}
