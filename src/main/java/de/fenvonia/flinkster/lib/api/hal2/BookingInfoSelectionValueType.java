/*
 * Reads one selectable option from a SOAP response as a label and value pair. Both strings are
 * read with getStringProperty, not the OrNull variant.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class BookingInfoSelectionValueType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 1L;

    public String label;
    public String value;

    public BookingInfoSelectionValueType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        // The read order has no effect, since each field comes from its own named property.
        value = response.getStringProperty("value");
        label = response.getStringProperty("label");

    }

    @Override
    protected String getDefaultName() {
        return "BookingInfoSelectionValueType";
    }

}

// EOF
