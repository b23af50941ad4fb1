/*
 * Parses a bookVehicle response into a list of proposals, an optional booking and an optional
 * warnings list. Each proposal element becomes a BookProposalType, which computes its own derived
 * flags while being read.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class BookVehicleResponseType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 181820004501699741L;

    public ArrayList<BookProposalType> proposals;
    public BookingInfoType booking;
    public HalWarningListType warnings;

    public BookVehicleResponseType(SoapObject response) {
        super(response);
    }

    // Default constructor.
    public BookVehicleResponseType() {
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        // Created before the loop, so a response without proposal elements yields an empty list,
        // never null.
        proposals = new ArrayList<BookProposalType>(0);
        for (SoapObject proposal : response.<SoapObject> getPropertyList("proposal")) {
            proposals.add(new BookProposalType(proposal));
        }

        // booking and warnings stay null when their elements are absent.
        SoapObject so = (SoapObject) response.getPropertyOrNull("booking");
        if (so != null) {
            booking = new BookingInfoType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("warnings");
        if (so != null) {
            warnings = new HalWarningListType(so);
        }

    }

    @Override
    protected String getDefaultName() {
        return "BookVehicleResponseType";
    }

}

// EOF
