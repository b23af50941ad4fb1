/*
 * Response whose result reports only success: parseResult binds the result JSON to Result with a
 * new ObjectMapper and keeps its flag.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public class SimpleResponse extends HAL3ResponseObject {
    private boolean success;

    @Override
    protected void parseResult(JsonParser parser) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        success = mapper.readValue(parser, SimpleResponse.Result.class).isSuccess();
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Unknown properties are ignored so extra result fields do not fail binding; the JSON field
     * "successful" fills success, which stays false when that field is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true) private static class Result {
        @JsonProperty("successful") boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
