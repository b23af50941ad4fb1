/*
 * Base for HAL3 requests. generate writes the common envelope, and each subclass fills in its own
 * fields through generateRequest. The output is an object holding a request object (technical user
 * data, an optional authKey, then the subclass fields), followed by the function name from
 * getFunctionName. Each request also carries a request id, a result handler and two flags for
 * callers: higher priority by default, and not a store request by default.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Super class for HAL3 Request
 *
 */
public abstract class HAL3RequestObject extends HAL3JSONObject {

    protected String authKey;

    private long requestId;

    private TechnicalUser technicalUser;

    private IHAL3ResultHandler resultHandler;

    public void setTechnicalUser(TechnicalUser technicalUser) {
        this.technicalUser = technicalUser;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void resultHandler(IHAL3ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Never returns null. With no handler set, it returns a new handler whose methods do nothing,
     * so callers can notify without checking.
     */
    public IHAL3ResultHandler resultHandler() {
        return resultHandler == null ? new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject responseObject) {
            }
            @Override
            public void handleError(HAL3ResponseObject responseObject) {
            }
        }: resultHandler;
    }

    public abstract String getFunctionName();

    public abstract HAL3ResponseObject getResponseObject();

    public boolean isHigherPriority() {
        return true;
    }

    public boolean isStoreRequest() {
        return false;
    }

    @Override
    public void generate(JsonGenerator gen) throws JsonGenerationException,IOException {
        gen.writeStartObject();

        gen.writeFieldName("request");
        gen.writeStartObject();

        // technicalUser must be set before generate runs, because it is dereferenced without a
        // check.
        technicalUser.generate(gen);

        // A null authKey is left out entirely instead of being written as a JSON null.
        if (authKey != null) {
            gen.writeStringField("authKey", authKey);
        }

        // Subclass fields go inside the request object, after the technical user and the authKey.
        generateRequest(gen);

        gen.writeEndObject();

        // function is a sibling of request, not a field inside it, for example
        // {"request":{...,"voucherCode":"X"},"function":"Api.redeemVoucherCode"}.
        gen.writeStringField("function", this.getFunctionName());

        gen.writeEndObject();
    }

    protected abstract void generateRequest(JsonGenerator gen) throws IOException;
}
