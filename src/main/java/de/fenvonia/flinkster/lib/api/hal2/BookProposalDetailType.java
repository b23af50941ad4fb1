/*
 * Describes which parts of a booking proposal a bookVehicle request asks for. It can be read from
 * a response or built by hand with the no-argument constructor and then written out.
 * createRequestObject passes the nested booking and membership-card details to
 * addOptionalProperty. It adds each boolean flag as a bare element only when the flag is true.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Class BookProposalDetailType.
 *
 */
public class BookProposalDetailType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = -5948898606557878969L;

    public BookingInfoDetailType booking;
    public MembershipCardInfoDetailType membershipCard;
    public boolean bookingInfoSubmission;
    /**
     * This field is private and set only here, so every request built from this class carries
     * bookProposalDisplay. readFromResponse never changes it.
     */
    private boolean bookProposalDisplay = true;

    // Default constructor.
    public BookProposalDetailType() {
    }

    public BookProposalDetailType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        // Each nested part is optional. A missing element leaves its field null.
        SoapObject so = (SoapObject) response.getPropertyOrNull("booking");
        if (so != null) {
            booking = new BookingInfoDetailType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("membershipCard");
        if (so != null) {
            membershipCard = new MembershipCardInfoDetailType(so);
        }

        bookingInfoSubmission = response.getBooleanProperty("bookingInfoSubmission");

    }
    
    @Override
    public void createRequestObject(SoapObject requestObject) {
        addOptionalProperty("booking", booking, requestObject);
        addOptionalProperty("membershipCard", membershipCard, requestObject);
        // The flags are sent as elements with a null value, so their presence alone carries the
        // meaning. A false flag adds nothing to the request.
        if (bookingInfoSubmission) {
        	requestObject.addProperty("bookingInfoSubmission", null);
        }
        if (bookProposalDisplay) {
        	requestObject.addProperty("bookProposalDisplay", null);
        }
    }

    @Override
    protected String getDefaultName() {
        return "BookProposalDetailType";
    }

}

// EOF
