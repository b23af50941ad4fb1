/*
 * Base class for API requests. generate wraps each subclass's fields in a common envelope, and
 * getResponseObject supplies the object the reply is parsed into. The output has the shape
 * {"request": {"technicalUser": {...}, "authKey": ..., subclass fields}, "function": name}.
 */
package de.fenvonia.flinkster.lib.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.lib.api.hal3.model.UserAuthentificationType;
import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public abstract class HAL3RequestObject extends HAL3JSONObject {

	private static final long serialVersionUID = -7077212185454159364L;

	private String authKey;

	private UserAuthentificationType technicalUser;

	public void setTechnicalUser(final UserAuthentificationType technicalUser) {
		this.technicalUser = technicalUser;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * The order is required: technicalUser writes a field name and an object, so it must follow
	 * the opening of the inner object. setTechnicalUser must be called before this method, because
	 * the field is dereferenced here. "function" is written after the inner object closes, so it
	 * sits at the top level.
	 */
	@Override
	public void generate(final JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		jsonWriter.writeStartObject();
		jsonWriter.writeFieldName("request");
		jsonWriter.writeStartObject();

		technicalUser.generate(jsonWriter);

		jsonWriter.writeStringField("authKey", authKey);

		generateRequest(jsonWriter);

		jsonWriter.writeEndObject();

		jsonWriter.writeStringField("function", getFunctionName());
		jsonWriter.writeEndObject();
	}

	protected abstract void generateRequest(final JsonGenerator jsonWriter) throws JsonGenerationException, IOException;

	protected abstract String getFunctionName();

	public abstract HAL3ResponseObject getResponseObject();

}
