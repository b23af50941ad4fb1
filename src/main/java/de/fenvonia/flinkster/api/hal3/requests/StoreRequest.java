/*
 * Base for requests flagged as store requests. It writes no request fields and returns null for
 * both the function name and the response object. Subclasses do their work in executeRequest and
 * decide its boolean result.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public abstract class StoreRequest extends HAL3RequestObject {

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
    }

    @Override
    public String getFunctionName() {
        return null;
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return null;
    }

    @Override
    public boolean isStoreRequest() {
        return true;
    }

    public abstract boolean executeRequest();
}
