/*
 * Reads a station's booking options from a SOAP response as three booleans: booking ahead,
 * spontaneous booking, and whether company-preferred vehicles exist.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class BookModeType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 8549936911621977990L;

    public boolean canBookAhead;
    public boolean spontaneously;
    public boolean hasCompanyPreferredVehicles;

    public BookModeType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        canBookAhead = response.getBooleanProperty("canBookAhead");
        spontaneously = response.getBooleanProperty("spontaneously");
        // BookProposalType.isPreferredVehicle reads this flag through the station's bookMode, so a
        // true value marks every proposal at that station as preferred.
        hasCompanyPreferredVehicles = response.getBooleanProperty("hasCompanyPreferredVehicles");

    }

    @Override
    protected String getDefaultName() {
        return "BookModeType";
    }

}

// EOF
