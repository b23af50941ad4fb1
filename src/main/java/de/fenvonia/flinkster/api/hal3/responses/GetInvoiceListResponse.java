/*
 * Parses the invoice-list answer into InvoiceItem objects. The outer loop walks the field names of
 * the result object. The inner loop walks the invoice array and lets each InvoiceItem read its own
 * element. Every other field is stepped over with skip.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"invoice":[InvoiceItem, ...]} in the order the server sends them.
 */
public class GetInvoiceListResponse extends HAL3ResponseObject {

    /**
     * Starts empty, so an answer with no invoice field, or with an empty array, gives an empty
     * list and never null.
     */
    private ArrayList<InvoiceItem> invoiceList = new ArrayList<>();

    @Override
    protected void parseResult(JsonParser jp) throws IOException {
        checkStartObject(jp);
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            if (isField("invoice", jp.getCurrentName())) {
                checkStartArray(jp);
                // After checkStartArray, the next token is either the first element or END_ARRAY,
                // so an empty array ends the inner loop at once.
                current = jp.nextToken();
                while (current != JsonToken.END_ARRAY) {
                    InvoiceItem item = new InvoiceItem();
                    item.parse(jp);
                    invoiceList.add(item);
                    current = jp.nextToken();
                }
            } else {
                // For any other field, step from the field name onto its value and hand it to
                // skip. The nextToken below then lands on the next field name or on END_OBJECT.
                jp.nextToken();
                skip(jp);
            }
            current = jp.nextToken();
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<InvoiceItem> getInvoiceList() {
        return invoiceList;
    }
}
