/*
 * Gson model of four string fields mapped from JSON keys. It has only getters and no setters, so
 * the values come from deserialization.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Postal address of an area; any part may be null.
 */
public class Address {

    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("city")
    @Expose
    private String city;

    public String getStreet() {
        return street;
    }

    /**
     * The house number is a string, so values such as "12a" fit.
     */
    public String getNumber() {
        return number;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }
}
