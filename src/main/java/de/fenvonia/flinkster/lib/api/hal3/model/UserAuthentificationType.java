/*
 * Writes the technical user's credentials as a "technicalUser" object holding username and
 * password strings. The class only generates, so its inherited parse still returns false.
 */
package de.fenvonia.flinkster.lib.api.hal3.model;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;

public class UserAuthentificationType extends HAL3ModelObject implements Serializable {

	private static final long serialVersionUID = -3704165531975687053L;

	public String username;

	public String password;

	@Override
	public void generate(final JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		// Writes a field name and then an object, so the generator must already be inside an open
		// object, as HAL3RequestObject.generate arranges.
		jsonWriter.writeFieldName("technicalUser");
		jsonWriter.writeStartObject();

		jsonWriter.writeStringField("username", username);

		jsonWriter.writeStringField("password", password);

		jsonWriter.writeEndObject();
	}

}
