/*
 * Reads a booking proposal: the booking itself, provider, rating, a preferred flag and arrays of
 * membership cards and booking info submissions. parse assumes the parser already sits on the
 * object's START_OBJECT, since it treats the token after its first nextToken as a field.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.MembershipCard;

import java.io.IOException;
import java.util.ArrayList;

public class BookingProposal extends Proposal {

	private Booking booking;
	private ArrayList<MembershipCard> membershipCards;
	private ArrayList<BookingInfoSubmission> bookingInfoSubmissions;
	private String provider;
	private int rating;
	private boolean isPreferred;
	
	@Override
	public void parse(JsonParser jp) throws IOException {
		JsonToken current = jp.nextToken();
		
		while (current != JsonToken.END_OBJECT) {
			
			String name = jp.getCurrentName();
			
			if(isField("booking", name)) {				
				booking = new Booking();
				booking.parse(jp);	
			} else if(isField("provider", name)) {				
				provider = readString(jp);				
			} else if(isField("rating", name)) {				
				rating = readInt(jp);				
			} else if(isField("isPreferredVehicle", name)) {				
				// The JSON key isPreferredVehicle fills isPreferred, and the singular
				// membershipCard key below holds an array.
				isPreferred = readBoolean(jp);				
			} else if(isField("membershipCard", name)) {				
				parseCards(jp);				
			} else if(isField("bookingInfoSubmission", name)) {				
				parseInfos(jp);				
			} else {
				skip(jp);
			}
			
			current = jp.nextToken();
		}
		
	}

	/**
	 * Each call replaces the list, so a repeated key keeps only its last array. Each element goes
	 * to parseCardObject while the parser sits on that element's first token.
	 */
	private void parseCards(JsonParser jp) throws IOException  {
		membershipCards = new ArrayList<MembershipCard>();

		checkStartArray(jp);

		JsonToken current = jp.nextToken();
		
		while ((current != null) && (current != JsonToken.END_ARRAY)) {
			MembershipCard card = new MembershipCard();
			card.parseCardObject(jp);
			membershipCards.add(card);
			
			current = jp.nextToken();
		}
	}
	
	private void parseInfos(JsonParser jp) throws IOException  {
		bookingInfoSubmissions = new ArrayList<BookingInfoSubmission>();

		checkStartArray(jp);

		JsonToken current = jp.nextToken();
		
		while ((current != null) && (current != JsonToken.END_ARRAY)) {
			
			BookingInfoSubmission info = new BookingInfoSubmission();
			// Calls parseInfoObject rather than parse, because the loop's own nextToken steps past
			// each element's END_OBJECT.
			info.parseInfoObject(jp);
			bookingInfoSubmissions.add(info);
			
			current = jp.nextToken();
		}
	}
}
