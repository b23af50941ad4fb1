/*
 * Holds one inbox message, created with only its link (queryString) from the index and filled in
 * place when InboxLoader parses the fetched body. parse reads the top-level keys and hands the
 * nested value object to readValueInfo, which fills the text fields.
 */
package de.fenvonia.flinkster.lib.api.inbox;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.lib.api.HAL2JSONObject;

import java.io.IOException;
import java.util.Calendar;

public class InboxMessage extends HAL2JSONObject {

	private static final long serialVersionUID = -6386557166212061382L;

	public String abstractTitle;
	public String url;
	public String type;
	public String origin;
	public String id;
	public boolean seen;
	public String partnerUUID;
	public String text;
	public Calendar timestamp;

	public String queryString;
	public String uuid;

	public InboxMessage() {
		super();
	}

	public InboxMessage(String queryString) {
		this();
		this.queryString = queryString;
	}

	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {

		while(true) {
			JsonToken jsonToken = jp.nextToken();

			if (jsonToken == JsonToken.END_OBJECT || jsonToken == null){
				break;
			}

			String name = jp.getCurrentName();

			if ("origin".equals(name)) {
				this.origin = readString(jp);
			}
			else if ("id".equals(name)){
				this.id = readString(jp);
			}			
			else if ("seen".equals(name)){
				// Moves onto the value token before reading the boolean.
				jp.nextToken();
				this.seen = jp.getBooleanValue();
			}

			else if ("value".equals(name)){
				readValueInfo(jp);
			}			
			else if ("timeStamp".equals(name)){
				this.timestamp = readDate(jp);
			}			
			else if (name != null && (jsonToken == JsonToken.START_OBJECT || jsonToken == JsonToken.START_ARRAY)) {
				jp.skipChildren();
			}
		}

		return true;
	}

	private void readValueInfo(JsonParser jp) throws IOException {

		// Starts on the value field name, so the first token read is the nested START_OBJECT,
		// which matches no key; the first END_OBJECT met ends the loop.
		while(true) {
			JsonToken jsonToken = jp.nextToken();

			if (jsonToken == JsonToken.END_OBJECT) {
				break;
			}

			String name = jp.getCurrentName();

			if ("abstract".equals(name)) {
				this.abstractTitle = readString(jp);
			}
			else if ("url".equals(name)) {
				this.url = readString(jp);
			}
			else if ("type".equals(name)) {
				this.type = readString(jp);
			}
			
			else if ("partnerUUID".equals(name)) {
				this.partnerUUID = readString(jp);
			}
			else if ("text".equals(name)) {
				this.text = readString(jp);
			}
		}
	}
}
