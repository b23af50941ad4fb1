/*
 * Builds the first step of a password reset. The two constructor values are written as request
 * parameters, and the answer is read into a ResetPasswordTwoFactorResponse. The hash from that
 * response is later passed, together with the SMS code, to ResetPasswordVerifySMSCodeRequest.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordTwoFactorResponse;

import java.io.IOException;

/**
 * Starts a password reset for a customer number and e-mail address; the server sends an SMS code.
 * Sent without an auth key.
 */
public class ResetPasswordTwoFactorRequest extends HAL3RequestObject {

    private final String customerId;
    private final String mail;

    public ResetPasswordTwoFactorRequest(String customerId, String mail) {
        this.customerId = customerId;
        this.mail = mail;
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // The customer number goes out under the key membershipNo, not under the field's own name.
        // The server keys are fixed strings, so renaming the fields must leave these strings
        // unchanged.
        writeOptionalStringField(gen, "membershipNo", customerId);
        writeOptionalStringField(gen, "email", mail);
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new ResetPasswordTwoFactorResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.resetPasswordTwoFactor";
    }
}
