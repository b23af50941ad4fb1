/*
 * Holds an API error as a numeric code, a message and a list of extra attributes. The Gson
 * annotations map each field to the JSON key of the same name.
 */
package de.fenvonia.flinkster.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApingError {
    @SerializedName("errorAttributes")
    @Expose
    private List<Object> errorAttributes = new ArrayList<>();
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("message")
    @Expose
    private String message;


    public ApingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApingError(String message){
        // The message-only form uses code 0. ErrorDisplay shows that 0 after the header only when
        // the message is null.
        this.code = 0;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
