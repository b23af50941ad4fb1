/*
 * Holds the server's reply to an action on a booking: the self link, action type, booking uid,
 * time, status with extra status text, and attributes. Gson fills it from JSON. The Parcel
 * constructor and writeToParcel let it travel between Android components in a fixed field order.
 */
package galrofen.de.broker.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.LinksSelf;

public class ActionResult implements Parcelable {

    @SerializedName("_links")
    @Expose
    private LinksSelf links;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("bookingUid")
    @Expose
    private String bookingUid;
    /**
     * Kept as the raw JSON string; no time parsing happens here.
     */
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Status and statusInfo are plain strings with no checks, so any value from the server is kept
     * as sent.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("statusInfo")
    @Expose
    private String statusInfo;

    public ActionResult() {
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them: links, type,
     * bookingUid, time, status, attributes, statusInfo. A new field must go at the same position
     * in both methods.
     */
    protected ActionResult(Parcel in) {
        // Nested Parcelables need their class loader to be rebuilt, and null values come back as
        // null.
        links = in.readParcelable(LinksSelf.class.getClassLoader());
        type = in.readString();
        bookingUid = in.readString();
        time = in.readString();
        status = in.readString();
        attributes = in.readParcelable(Attributes.class.getClassLoader());
        statusInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(links, flags);
        dest.writeString(type);
        dest.writeString(bookingUid);
        dest.writeString(time);
        dest.writeString(status);
        dest.writeParcelable(attributes, flags);
        dest.writeString(statusInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild ActionResult objects and arrays from a Parcel, as Parcelable requires.
     */
    public static final Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel in) {
            return new ActionResult(in);
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };

    public LinksSelf getLinks() {
        return links;
    }

    public void setLinks(LinksSelf links) {
        this.links = links;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBookingUid() {
        return bookingUid;
    }

    public void setBookingUid(String bookingUid) {
        this.bookingUid = bookingUid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

}
