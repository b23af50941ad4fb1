/*
 * Builds an inbox index from a JSON object: size becomes the message count, and messages, an array
 * of link strings, becomes one unloaded InboxMessage per link. InboxLoader later fetches each
 * message body from those links.
 */
package de.fenvonia.flinkster.lib.api.inbox;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.lib.api.HAL2JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class Inbox extends HAL2JSONObject {

	private static final long serialVersionUID = -8757033436701039486L;

	private int messageCount;

	public int getMessageCount() {
		return messageCount;
	}

	public ArrayList<InboxMessage> getMessages() {
		return messages;
	}

	/**
	 * Stays null when the response has no messages key; InboxLoader.loadMessages checks for that.
	 */
	private ArrayList<InboxMessage> messages;


	public Inbox() {
		super();
	}

	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {

		while(true) {
			JsonToken jsonToken = jp.nextToken();

			if (jsonToken == JsonToken.END_OBJECT || jsonToken == null){
				break;
			}

			String name = jp.getCurrentName();

			if ("size".equals(name)) {
				this.messageCount = readInt(jp);
			}

			if ("messages".equals(name)){
				parseMessageList(jp);
			}			
		}

		return true;
	}

	private void parseMessageList(JsonParser jp) throws JsonParseException, IOException {

		this. messages = new ArrayList<InboxMessage>(5);
		
		// The first nextToken steps from the field name to START_ARRAY, the second onto the first
		// element; for ["/m/1","/m/2"] the loop creates two messages whose queryString values are
		// "/m/1" and "/m/2".
		jp.nextToken();
		JsonToken jsonToken = jp.nextToken();

		while (jsonToken != JsonToken.END_ARRAY && jsonToken != null) {

			String link = jp.getText();
			jsonToken = jp.nextToken();

			InboxMessage message = new InboxMessage(link);
			messages.add(message);
		}	
	}
}
