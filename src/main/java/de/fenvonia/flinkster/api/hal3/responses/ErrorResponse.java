/*
 * Wraps a client-side HAL3Error in a response object, so failures reach result handlers the same
 * way that server answers do.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;

import java.io.IOException;

/**
 * Carries an error found on the client side (no answer, bad status, exception) to a result
 * handler. It has no result of its own.
 */
public class ErrorResponse extends HAL3ResponseObject {

    public ErrorResponse(HAL3Error error) {
        // Set at construction, so the error is already present before the object reaches any
        // handler.
        setCustomError(error);
    }

    @Override
    protected void parseResult(JsonParser parser) throws IOException {
    }
}
