package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import de.fenvonia.flinkster.api.hal3.model.freefloat.proposal.FreefloatRawProposal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Freefloat proposals are read with Gson from a string, not through the streaming parser.
 */
public class GetFreefloatProposalsResponse extends HAL3ResponseObject {

	/**
	 * Used to store the original search location, in order to compare the locations with it.
	 */
	private LatLng searchLocation;

	/**
	 * The proposals stored as FreefloatRawProposal.
	 */
	private List<FreefloatRawProposal> proposals;

	/**
	 * Do not use this method.
	 *
	 * @param parser
	 * @throws IOException
	 */
	@Override
	protected void parseResult(JsonParser parser) throws IOException {
		// The streaming path always throws, so callers must go through parseResult(String).
		throw new UnsupportedOperationException("dont use this method");
	}


	public void parseResult(String result) {
		Gson parser = new Gson();
		// The TypeToken gives Gson the element type. With a raw List, Gson would return maps
		// instead of proposals.
		List<FreefloatRawProposal> jsonProposals = parser.fromJson(result, new TypeToken<List<FreefloatRawProposal>>(){}.getType());

		proposals = new ArrayList<>();
		for(FreefloatRawProposal fp : jsonProposals){
			fp.getLocation();
		}

		filterCars(proposals, getSearchLocation());
	}


	/**
	 * Method to filter cars and only allow cars good for display to the user.
	 * This method calculates the distance between search location and proposal location and
	 * filters by more than 50 found cars.
	 *
	 * @param proposals
	 * @param searchLocation
	 */
	private void filterCars(List<FreefloatRawProposal> proposals, LatLng searchLocation) {
		FreefloatRawProposal currentObject;
		LatLng currentObjectLocation;
		double distanceToSearchPoint;

		// calculate the distance to search location for every car object
		for (Iterator<FreefloatRawProposal> iterator = proposals.iterator(); iterator.hasNext(); ) {
			currentObject = iterator.next();
			currentObjectLocation = currentObject.getGeoPos();
			// computeDistanceBetween returns the great-circle distance in meters.
			distanceToSearchPoint = SphericalUtil.computeDistanceBetween(searchLocation, currentObjectLocation);
			currentObject.setDistanceToSearchPoint(distanceToSearchPoint);
		}
		// sort the cars using the comparable interface implemented in the FreefloatRawProposal object
		Collections.sort(proposals);
		// take the first fifty cars from the list (if there are more than 50 cars)
		if (proposals.size() > 50) {
			// subList is a view of the sorted list, not a copy. With 120 cars found, the field
			// holds the first 50 in sort order.
			this.proposals = proposals.subList(0, 50);
		}
	}

	/**
	 * This returns the search location.
	 *
	 * @return
	 */
	public LatLng getSearchLocation() {
		return searchLocation;
	}
}
