/*
 * Carries one patch operation for Gson to write out as op, path and value; the fields are set once
 * by the constructor and, with no getters, nothing in this class reads them back.
 */
package galrofen.de.broker.model.book;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One JSON Patch operation on a booking, e.g. ("replace", "/end", iso date).
 */
public class ChangeBookingRequest {

    @SerializedName("op")
    @Expose
    private final String op;
    @SerializedName("path")
    @Expose
    private final String path;
    @SerializedName("value")
    @Expose
    private final String value;

    public ChangeBookingRequest(String op, String path, String value) {
        this.op = op;
        this.path = path;
        this.value = value;
    }
}
