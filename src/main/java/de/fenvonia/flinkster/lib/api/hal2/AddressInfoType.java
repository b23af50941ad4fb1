/*
 * Holds a postal address taken from a SOAP response and turns it into short and long display
 * strings. readFromResponse copies five string properties. shortAddress and longAddress then build
 * text from whichever of them are set.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class AddressInfoType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 1;

    public String street;
    public String number;
    public String zip;
    public String city;
    public String district;

    public AddressInfoType(SoapObject response) {
        super(response);
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        street = response.getStringProperty("street");
        // number, zip and district are read with the OrNull variant, so shortAddress and
        // longAddress test them for null before appending.
        number = response.getStringPropertyOrNull("number");
        zip = response.getStringPropertyOrNull("zip");
        city = response.getStringProperty("city");
        district = response.getStringPropertyOrNull("district");

    }

    public String shortAddress() {
        // For example, street "Main" with number "5" gives "Main 5", and with no number gives
        // "Main".
        if (number == null) {
            return street;
        } else {
            return street + " " + number;
        }
    }

    public String longAddress() {

        // The ", " separator is always appended, so with zip "12345" and city "Town" the result is
        // "Main 5, 12345 Town", and with both missing it ends in ", ".
        String result = shortAddress() + ", ";
        if (zip != null) {
            result += zip + " ";
        }
        if (city != null) {
            result += city;
        }

        return result;
    }

    @Override
    protected String getDefaultName() {
        return "AddressInfoType";
    }

}

// EOF
