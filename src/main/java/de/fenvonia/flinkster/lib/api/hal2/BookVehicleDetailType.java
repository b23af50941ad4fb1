/*
 * Groups three detail selectors for a bookVehicle request: the proposal, the booking and the
 * membership card. It can be parsed from a response or built with the no-argument constructor and
 * then serialised. Both readFromResponse and createRequestObject handle the parts in the same
 * order. Each part is passed to addOptionalProperty, so a caller only needs to set the parts it
 * wants.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Class BookVehicleDetailType.
 *
 */
public class BookVehicleDetailType extends HAL2Object implements Serializable {

    /**
     * Fixed serial version used when instances are serialised as part of a request.
     */
    private static final long serialVersionUID = -7955985514030678458L;

    public BookProposalDetailType proposal;
    public BookingInfoDetailType booking;
    public MembershipCardInfoDetailType membershipCard;

    public BookVehicleDetailType(SoapObject response) {
        super(response);
    }

    // Default constructor.
    public BookVehicleDetailType() {
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        // Each nested element is optional. A missing one leaves its field null instead of raising
        // an error.
        SoapObject so = (SoapObject) response.getPropertyOrNull("proposal");
        if (so != null) {
            proposal = new BookProposalDetailType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("booking");
        if (so != null) {
            booking = new BookingInfoDetailType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("membershipCard");
        if (so != null) {
            membershipCard = new MembershipCardInfoDetailType(so);
        }

    }
    
    @Override
    public void createRequestObject(SoapObject requestObject) {

        // add properties
        addOptionalProperty("proposal", proposal, requestObject);
        // BookProposalDetailType itself adds the bookProposalDisplay flag whenever the proposal
        // part is included.
        addOptionalProperty("booking", booking, requestObject);
        addOptionalProperty("membershipCard", membershipCard, requestObject);
    }

    @Override
    protected String getDefaultName() {
        return "BookVehicleDetailType";
    }

}

// EOF
