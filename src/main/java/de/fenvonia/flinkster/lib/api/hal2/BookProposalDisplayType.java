/*
 * Reads two preference flags for a proposed vehicle from a SOAP response. isPreferred reports
 * whether either flag is set. BookProposalType consults it first when deciding whether a proposal
 * counts as preferred.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Class BookProposalDisplayType.
 *
 */
public class BookProposalDisplayType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 8922622675563364577L;

    public boolean isCompanyPreferredVehicle;
    public boolean isPreferredVehicle;

    public BookProposalDisplayType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        isCompanyPreferredVehicle = response.getBooleanProperty("isCompanyPreferredVehicle");
        isPreferredVehicle = response.getBooleanProperty("isPreferredVehicle");

    }

    /**
     * True when the vehicle is company-preferred, preferred, or both. It is false only when both
     * flags are false.
     */
    public boolean isPreferred() {

        return isCompanyPreferredVehicle || isPreferredVehicle;

    }

    @Override
    protected String getDefaultName() {
        return "BookProposalDisplay";
    }

}

// EOF
