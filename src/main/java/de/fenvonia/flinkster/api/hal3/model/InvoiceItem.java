/*
 * Reads one invoice from the HAL3 JSON stream into three fields. It keeps the print date as a Date
 * and the amount as a nested Amount, and skips every other field.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * One invoice: {"printDate": date, "amount": {"amount": cents, "currency": code}, "pdfUrl": url}.
 */
public class InvoiceItem extends HAL3ModelObject {

    private Date printDate;
    private Amount amount;
    private String pdfUrl;

    /**
     * The parser must be on the invoice's opening brace.
     */
    @Override
    public void parse(JsonParser jp) throws IOException {
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();
            if (isField("printDate", field)) {
                Calendar date = readDate(jp);
                // readDate gives a Calendar or null. Only its point in time is kept, so the
                // Calendar's time zone is dropped.
                printDate = date == null ? null : date.getTime();
            } else if (isField("amount", field)) {
                amount = new Amount();
                // Amount.parse must leave the parser on the nested object's closing brace for this
                // loop to go on.
                amount.parse(jp);
            } else if (isField("pdfUrl", field)) {
                pdfUrl = readStringOrNull(jp);
            } else {
                // For an unknown field, step onto its value and skip it, so later fields are still
                // read.
                jp.nextToken();
                skip(jp);
            }
            current = jp.nextToken();
        }
    }

    public Date getPrintDate() {
        return printDate;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
