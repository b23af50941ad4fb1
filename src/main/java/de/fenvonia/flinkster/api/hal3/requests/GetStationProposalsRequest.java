/*
 * Builds the Api.listBookingProposals request for one station under the current search settings. A
 * virtual station is addressed by its UID; any other station is addressed by a geo search around
 * its position. The rest of the body is the same either way and is written partly through
 * ISearchSettings: the timeframe, three false flags, a cap of 15 results and the class ids. The
 * class also reports the station's distance from the search location and marks itself as not
 * higher priority.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import android.location.Location;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.api.hal3.model.ISearchSettings;
import de.fenvonia.flinkster.api.hal3.model.Station;
import de.fenvonia.flinkster.api.hal3.responses.GetBookingProposalsResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Looks for proposals of bookable vehicles at a certain station for a specified time frame.
 *
 */
public class GetStationProposalsRequest extends HAL3RequestObject {

    private Station station;
    private ISearchSettings searchSettings;

    public GetStationProposalsRequest(Station station, ISearchSettings searchSettings) {
        this.station = station;
        this.searchSettings = searchSettings;
    }

    /**
     * Returns metres between the station position and the search location, as computed by
     * android.location.Location.distanceBetween.
     */
    public float distanceFromSearchLocation() {
        return distance(station.getGeoPos(), searchSettings.searchLocation());
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        LatLng geoPos = station.getGeoPos();
        // Virtual stations are addressed by a one-element stationUID array instead of coordinates,
        // so geoPos goes unused on this path.
        if (station.isVirtual()) {
            gen.writeArrayFieldStart("stationUID");
            gen.writeNumber(station.getUid());
            gen.writeEndArray();
        }
        else {
            // The 10 is passed unchanged to generateGeoSearch, which defines what it means.
            searchSettings.generateGeoSearch(gen, geoPos.latitude, geoPos.longitude, 10);
        }
        searchSettings.generateTimeframe(gen, true);
        gen.writeBooleanField("openEnd", false);
        gen.writeBooleanField("instantAccess", false);
        gen.writeBooleanField("prioritizePreferredVehicles", false);
        gen.writeNumberField("maxResults", 15);
        searchSettings.generateClassIds(gen);
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new GetBookingProposalsResponse();
    }

    @Override
    public boolean isHigherPriority() {
        // Overrides the base default of true.
        return false;
    }

    /**
     * distanceBetween writes the distance into results[0]. A one-element array is enough because
     * the bearings are filled only when the array is longer.
     */
    private float distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    @Override
    public String getFunctionName() {
        return "Api.listBookingProposals";
    }
}
