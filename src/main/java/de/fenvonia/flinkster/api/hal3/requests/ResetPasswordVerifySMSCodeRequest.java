/*
 * Builds the second step of a password reset. It sends the hash from
 * ResetPasswordTwoFactorResponse and the code the user typed as parameters. The answer is read
 * into a ResetPasswordVerifySMSCodeResponse, whose codeVerified flag tells whether the code
 * matched.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordVerifySMSCodeResponse;

import java.io.IOException;

/**
 * Sends the SMS code for the reset that the hash names. Sent without an auth key.
 */
public class ResetPasswordVerifySMSCodeRequest extends HAL3RequestObject {

    private final String hash;
    private final String code;

    public ResetPasswordVerifySMSCodeRequest(String hash, String code) {
        this.hash = hash;
        this.code = code;
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // Both values are written with writeOptionalStringField under the key names the server
        // expects, hash first and code second.
        writeOptionalStringField(gen, "hash", hash);
        writeOptionalStringField(gen, "code", code);
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new ResetPasswordVerifySMSCodeResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.resetPasswordVerifySMSCode";
    }
}
