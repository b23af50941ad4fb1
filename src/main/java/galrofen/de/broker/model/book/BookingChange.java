/*
 * Read-only Gson model of a time change answer. status and statusInfo are raw strings with no enum
 * mapping, so callers compare the text.
 */
package galrofen.de.broker.model.book;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of a requested change of a booking's times; newBegin and newEnd are ISO 8601 strings.
 */
public class BookingChange {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("statusInfo")
    @Expose
    private String statusInfo;
    @SerializedName("newBegin")
    @Expose
    private String newBegin;
    @SerializedName("newEnd")
    @Expose
    private String newEnd;

    public String getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getNewBegin() {
        return newBegin;
    }

    public String getNewEnd() {
        return newEnd;
    }
}
