/*
 * Holds a usage string readable through getUsage; its parse override reads no tokens from the
 * parser and returns false, so that field keeps its default.
 */
package de.fenvonia.flinkster.lib.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class GetVehicleLockStatusResponse extends HAL3ResponseObject {
	
	private static final long serialVersionUID = 7470903569178708299L;
	

	private String usage;

	public String getUsage() {
		return usage;
	}

	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {
		return false;
	}
}
