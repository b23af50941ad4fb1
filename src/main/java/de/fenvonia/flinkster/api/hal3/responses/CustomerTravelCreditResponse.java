/*
 * Response whose whole result is one travel credit: parseResult hands the parser to a new
 * TravelCreditType, and getTravelCredit returns null until parse has run.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.api.hal3.model.TravelCreditType;

import java.io.IOException;

public class CustomerTravelCreditResponse extends HAL3ResponseObject {
	private TravelCreditType travelCredit;
	
	@Override
	protected void parseResult(JsonParser parser) throws IOException {
		travelCredit = new TravelCreditType();
		travelCredit.parse(parser);
	}

	public TravelCreditType getTravelCredit() {
		return travelCredit;
	}
}
