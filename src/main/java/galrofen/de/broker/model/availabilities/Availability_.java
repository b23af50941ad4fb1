/*
 * Gson model with two raw time strings. Callers parse them, and either one is null when absent.
 */
package galrofen.de.broker.model.availabilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One free time frame; begin and end are ISO 8601 strings, not parsed here.
 */
public class Availability_ {

    @SerializedName("begin")
    @Expose
    private String begin;
    @SerializedName("end")
    @Expose
    private String end;

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }
}
