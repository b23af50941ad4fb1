/*
 * Reads booking-extension data from a SOAP response. readFromResponse fills only denialReason,
 * which is read with the OrNull variant and so may be null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class BookingExtensionType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 1L;

    public Calendar maxUntil;
    /**
     * Null when the response carries no denialReason element.
     */
    public String denialReason;

    public BookingExtensionType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        denialReason = response.getStringPropertyOrNull("denialReason");

    }

    @Override
    protected String getDefaultName() {
        return "BookingExtensionType";
    }

}

// EOF
