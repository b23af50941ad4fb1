/*
 * Parses the proposal list, expected as an object whose first field is proposal, holding an array
 * of objects that BookingProposal reads; a bare array in place of that object gives an empty list.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingProposal;

import java.io.IOException;
import java.util.ArrayList;

public class GetBookingProposalsResponse extends HAL3ResponseObject {
	private ArrayList<BookingProposal> bookingProposals;
	
	@Override
	protected void parseResult(JsonParser parser) throws JsonParseException,
			IOException {
		// The 20 is only an initial capacity. The list is created first so that the early return
		// for an empty result leaves an empty list rather than null.
		bookingProposals = new ArrayList<BookingProposal>(20);
		
		JsonToken current = parser.nextToken();
		if (current == JsonToken.START_ARRAY) {
			// we have no proposals
			return;
		}
		
		if (current != JsonToken.START_OBJECT) {
			throw new JsonParseException("Expected object start", parser.getCurrentLocation());
		}
		
		current = parser.nextToken();
		if (!this.isField("proposal", parser.getCurrentName())) {
			throw new JsonParseException("Expected proposal field", parser.getCurrentLocation());
		}
		
		this.checkStartArray(parser);
		
		current = parser.nextToken();
		while (current != null && current != JsonToken.END_ARRAY) {
			// Any array element that is not an object, such as a bare number, aborts with
			// JsonParseException; prop.parse must consume the whole object.
			if (current != JsonToken.START_OBJECT) {
				throw new JsonParseException("Expected object start", parser.getCurrentLocation());
			}
			BookingProposal prop = new BookingProposal();
			prop.parse(parser);
			bookingProposals.add(prop);
			
			current = parser.nextToken();
		}
	}

}
