/*
 * Request for Api.redeemVoucherCode whose only own field is the voucher code; the reply is parsed
 * into a SimpleResponse.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.model.SimpleResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public class RedeemVoucherCodeRequest extends HAL3RequestObject  {

    private String voucherCode;

    public RedeemVoucherCodeRequest(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // Written as given; Jackson writes a null code as a JSON null value.
        gen.writeStringField("voucherCode", this.voucherCode);
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new SimpleResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.redeemVoucherCode";
    }
}
