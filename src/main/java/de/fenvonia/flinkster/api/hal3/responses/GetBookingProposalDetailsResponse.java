/*
 * Reads a booking proposal's details from one JSON object by walking its top-level tokens up to
 * the closing brace. The fields bookingInfoSubmission, membershipCard and price go to helpers that
 * consume their values, and any other field is skipped. A field absent from the response leaves
 * its getter returning null.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.CostsAndFees;
import de.fenvonia.flinkster.api.hal3.model.MembershipCard;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetBookingProposalDetailsResponse extends HAL3ResponseObject {
	private List<BookingInfoSubmission> infoSubmission;
	private ArrayList<MembershipCard> membershipCards;
	private CostsAndFees costsAndFees;
	
	@Override
	protected void parseResult(JsonParser parser) throws IOException {
		
		JsonToken current = parser.nextToken();
		// An unknown field is met twice. At its FIELD_NAME token skipChildren does nothing.
		// nextToken then moves to the value, which still reports the field's name, so an object or
		// array value is skipped there and a scalar needs no skipping.
		while (current != JsonToken.END_OBJECT) {
			
			String fieldName = parser.getCurrentName();
			
			if (this.isField("bookingInfoSubmission", fieldName)) {
				parseInfos(parser);
			} else if (this.isField("membershipCard", fieldName)) {
				parseCards(parser);
			} else if (this.isField("price", fieldName)) {
				costsAndFees = new CostsAndFees();
				costsAndFees.parse(parser);
			} else if (fieldName != null) {
				// The document's own opening brace has no name and is not skipped.
				parser.skipChildren();
			}
			
			current = parser.nextToken();
		}
		
	}
	
	private void parseCards(JsonParser parser) throws IOException {
		membershipCards = new ArrayList<MembershipCard>();
		
		checkStartArray(parser);
		
		JsonToken token = parser.nextToken();
		// parseCardObject has to leave the parser on the element's last token, so that the next
		// nextToken lands on the following element or on END_ARRAY; a null token at end of input
		// also stops the loop.
		while (token != null && token != JsonToken.END_ARRAY) {
			MembershipCard card = new MembershipCard();
			card.parseCardObject(parser);
			membershipCards.add(card);

			token = parser.nextToken();
		}
	}

	private void parseInfos(JsonParser parser) throws IOException {
		infoSubmission = new ArrayList<BookingInfoSubmission>();
		
		checkStartArray(parser);
		
		JsonToken token = parser.nextToken();
		// Same walk as parseCards, with parseInfoObject consuming each element.
		while (token != null && token != JsonToken.END_ARRAY) {
			BookingInfoSubmission inf = new BookingInfoSubmission();
			inf.parseInfoObject(parser);
			infoSubmission.add(inf);

			token = parser.nextToken();
		}
	}

	public List<BookingInfoSubmission> getInfoSubmission() {
		return infoSubmission;
	}

	public ArrayList<MembershipCard> getMembershipCards() {
		return membershipCards;
	}
	
	public CostsAndFees getCostsAndFees() {
		return costsAndFees;
	}
}
