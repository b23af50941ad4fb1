/*
 * Shared base of the API model types. Its parse returns false, and HAL3Error.parseDetails ends its
 * list at any element whose parse returns false.
 */
package de.fenvonia.flinkster.lib.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.lib.api.hal3.HAL3JSONObject;

import java.io.IOException;

public abstract class HAL3ModelObject extends HAL3JSONObject {

	private static final long serialVersionUID = -7077212185454159364L;

	@Override
	public boolean parse(final JsonParser jsonParser) throws JsonParseException, IOException {
		return false;
	}

}
