/*
 * Base of the API responses: parse is final and only delegates to the subclass's parseResult, so
 * every response is read through the same entry point. Error state is kept apart: parseError,
 * parseWarning or setCustomError store a HAL3Error, and isSuccessful is true only while none is
 * stored, so setCustomError(null) makes a response successful again.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;

import java.io.IOException;

public abstract class HAL3ResponseObject extends HAL3JSONObject {
	private HAL3Error error;
	
	protected HAL3ResponseObject() {
		
	}
	
	public boolean isSuccessful() {
		return error == null;
	}
	public HAL3Error getError() {
		return error;
	}

	@Override
	public final void parse(JsonParser parser) throws JsonParseException,
			IOException {
		
		this.parseResult(parser);
	}
	
	protected abstract void parseResult(JsonParser parser) throws IOException;

	public void parseWarning(JsonParser parser) throws IOException {
		this.error = new HAL3Error();
		error.parseWarning();
	}

	public void parseError(JsonParser parser) throws IOException {
		this.error = new HAL3Error();
		error.parse(parser);
	}
	
	public void setCustomError(HAL3Error error) {
		this.error = error;
	}
}
