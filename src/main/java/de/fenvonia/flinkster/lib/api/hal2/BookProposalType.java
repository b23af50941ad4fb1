/*
 * Represents one proposal from a vehicle search response. A proposal holds its rating, the offered
 * booking with its station and vehicle, a minimum booking, membership cards, booking-info
 * submissions and display flags. readFromResponse fills the nested objects and lists, and as its
 * last step computes isVehicleResult from the booking it just read. The accessors walk booking to
 * vehicle or booking to station. When a link is missing they return null or an empty string, so
 * they can be called on proposals that carry no booking.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class BookProposalType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 6572313296900643056L;

    public int rating;
    public BookingInfoType booking;
    public MinBookingType minBooking;
    public ArrayList<MembershipCardInfoType> membershipCards;
    public ArrayList<BookinginfoSubmissionType> bookingInfoSubmissions;
    public BookProposalDisplayType bookProposalDisplay;

    /**
     * Computed once at the end of readFromResponse. Later changes to booking do not update it.
     */
    public boolean isVehicleResult;

    public String addressString;

    /**
     * Leaves every field at its default, with null references and rating 0, for subclasses that
     * fill the object themselves.
     */
    protected BookProposalType() {
    }

    public BookProposalType(SoapObject response) {
        super(response);
    }

    /**
     * Builds a fresh list of four rating values on each call. isMatching only tests membership, so
     * the order of the values has no effect.
     */
    private ArrayList<Integer> qualityMatches() {

        ArrayList<Integer> matches = new ArrayList<Integer>();
        matches.add(1);
        matches.add(13);
        matches.add(17);
        matches.add(9);
        return matches;

    }

    public boolean isMatching() {

        // rating is boxed to Integer and compared with equals, so a rating of 13 matches and a
        // rating of 2 does not.
        return qualityMatches().contains(rating);

    }

    private VehicleInfoType getVehicle() {

        VehicleInfoType result = null;
        if (booking != null) {
            result = booking.vehicle;
        }
        return result;

    }

    /**
     * Returns null unless the booking, its station, the station's company and the company id are
     * all present.
     */
    public String getCompanyId() {
        StationInfoType station = getStation();
        if (station != null) {
            if (station.company != null && station.company.companyID != null) {
                return station.company.companyID;
            }
        }

        return null;
    }

    /**
     * Returns "" when the booking or vehicle is missing. Otherwise it returns licensePlate as
     * stored, which may itself be null.
     */
    public String getLicense() {

        String result = "";
        if (booking != null) {
            if (booking.vehicle != null) {
                result = booking.vehicle.licensePlate;
            }
        }
        return result;

    }

    public String getVehicleName() {

        String result = "";
        if (booking != null) {
            if (booking.vehicle != null) {
                result = booking.vehicle.name;
            }
        }
        return result;

    }

    /**
     * Returns "" without a station, and otherwise delegates the formatting to StationInfoType.
     */
    public String shortAddressString() {

        StationInfoType station = getStation();
        if (station == null) {
            return "";
        } else {
            return station.shortAddressString();
        }

    }

    /**
     * The display flags are checked first. Failing those, a station whose bookMode reports
     * company-preferred vehicles makes the proposal preferred.
     */
    public boolean isPreferredVehicle() {

        if (bookProposalDisplay != null) {
            if (bookProposalDisplay.isPreferred()) {
                return true;
            }
        }
        if (booking != null) {
            StationInfoType station = booking.getStation();
            if (station != null && station.bookMode != null) {
                if (station.bookMode.hasCompanyPreferredVehicles)
                    return true;
            }
        }
        return false;
    }

    /**
     * A proposal counts as a vehicle result only when all of these hold: a vehicle and a station
     * exist, the vehicle has a valid position, the station has no fixed parkings, the vehicle's
     * latitude differs from the station's, and booking.timeFromNow() is below 1800.
     */
    private boolean isVehicleResult() {

        VehicleInfoType vehicle = getVehicle();
        StationInfoType station = getStation();

        if (vehicle != null && station != null) {

            final GeoPosType geoPos = vehicle.geoPos;

            if (geoPos != null && geoPos.validPos()) {

                if (!getStation().hasFixedParkings) {
                    // Only latitudes are compared, so a vehicle at the station's latitude counts
                    // as being at the station whatever its longitude.
                    if (geoPos.lat != station.geoPos.lat && booking.timeFromNow() < 1800) {

                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Returns the vehicle's own position only when a station is also present and the position
     * passes validPos. Otherwise it returns null.
     */
    public GeoPosType vehiclePosition() {

        GeoPosType result = null;

        VehicleInfoType vehicle = getVehicle();
        StationInfoType station = getStation();

        if (vehicle != null && station != null) {

            final GeoPosType geoPos = vehicle.geoPos;

            if (geoPos != null && geoPos.validPos()) {
                result = geoPos;
            }
        }

        return result;
    }

    public StationInfoType getStation() {

        // booking is optional in the response
        return booking != null ? booking.getStation() : null;

    }

    @Override
    protected void readFromResponse(SoapObject response) {

        // booking and minBooking stay null when their elements are absent.
        SoapObject so = (SoapObject) response.getPropertyOrNull("booking");
        if (so != null) {
            booking = new BookingInfoType(so);
        }

        so = (SoapObject) response.getPropertyOrNull("minBooking");
        if (so != null) {
            minBooking = new MinBookingType(so);
        }

        rating = response.getIntProperty("rating");

        so = (SoapObject) response.getPropertyOrNull("bookProposalDisplay");

        if (so != null) {
            bookProposalDisplay = new BookProposalDisplayType(so);
        }

        // The lists are created before the loops, so a response with no membershipCard or
        // bookingInfoSubmission elements leaves them empty rather than null.
        membershipCards = new ArrayList<MembershipCardInfoType>(0);
        for (SoapObject card : response.<SoapObject> getPropertyList("membershipCard")) {
            membershipCards.add(new MembershipCardInfoType(card));
        }

        bookingInfoSubmissions = new ArrayList<BookinginfoSubmissionType>(0);
        for (SoapObject info : response.<SoapObject> getPropertyList("bookingInfoSubmission")) {
            bookingInfoSubmissions.add(new BookinginfoSubmissionType(info));
        }

        // Must run after booking has been read, because the check walks booking to its vehicle and
        // station.
        isVehicleResult = isVehicleResult();

    }

    @Override
    protected String getDefaultName() {
        return "BookProposalType";
    }

}

// EOF
