/*
 * Base for the HAL3 response types, carrying an optional error beside whatever a subclass parses
 * for itself. Subclasses override parse for their own keys and may call parseError on content they
 * treat as an error, after which hasError reports true.
 */
package de.fenvonia.flinkster.lib.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.lib.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.lib.api.hal3.model.HAL3Error;

import java.io.IOException;

public class HAL3ResponseObject  extends HAL3JSONObject {
	private static final long serialVersionUID = 8742267855022268614L;

	private HAL3Error error;

	protected HAL3ResponseObject() {

	}
	
	public boolean hasError() {
		return error != null;
	}
	
	public HAL3Error getError() {
		return error;
	}

	/**
	 * The default reads no tokens and returns false; each subclass shown here overrides it.
	 */
	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {
		return false;
	}
	
	public void parseError(JsonParser jp, JsonToken jt) throws JsonParseException, IOException {
		
		// error is assigned before parsing starts, so hasError() is already true even if
		// HAL3Error.parse throws.
		this.error = new HAL3Error();
		this.error.parse(jp, jt);

	}

}
