/*
 * Maps one booking JSON object onto fields through Gson, which sets them by reflection since the
 * class has no setters or constructor arguments; the getters only hand back what was parsed. Area,
 * rental object, prices and links come in as their own model types. Absent keys leave objects and
 * lists null and the primitive membershipCardUID at 0.
 */
package galrofen.de.broker.model.bookingList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import galrofen.de.broker.model.area.Area;

/**
 * A booking as the broker API returns it. begin and end are ISO 8601 strings; status is one of
 * CREATED, CONFIRMED, REJECTED, CANCELLED, FINISHED.
 */
public class Booking {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("statusInfo")
    @Expose
    private String statusInfo;
    @SerializedName("begin")
    @Expose
    private String begin;
    @SerializedName("end")
    @Expose
    private String end;
    @SerializedName("membershipCardUID")
    @Expose
    private long membershipCardUID;
    @SerializedName("areaUid")
    @Expose
    private String areaUid;
    @SerializedName("area")
    @Expose
    private Area area;
    @SerializedName("rentalObjectUid")
    @Expose
    private String rentalObjectUid;
    @SerializedName("rentalObject")
    @Expose
    private RentalObject rentalObject;
    /**
     * The initializer leaves prices null, not empty, when the response has no prices key, so
     * callers must check for null before iterating.
     */
    @SerializedName("prices")
    @Expose
    private List<Price> prices = null;
    /**
     * Read from the "_links" key; null when the booking carries no links.
     */
    @SerializedName("_links")
    @Expose
    private Links links;

    public String getUid() {
        return uid;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public long getMembershipCardUID() {
        return membershipCardUID;
    }

    public String getAreaUid() {
        return areaUid;
    }

    public Area getArea() {
        return area;
    }

    public String getRentalObjectUid() {
        return rentalObjectUid;
    }

    public RentalObject getRentalObject() {
        return rentalObject;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public Links getLinks() {
        return links;
    }
}
