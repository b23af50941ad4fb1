/*
 * Base for request and response objects of a SOAP API built with ksoap2. Subclasses name their
 * element through getDefaultName, write their fields in createRequestObject(SoapObject) and read
 * them in readFromResponse. createMessageObject wraps the request element in a root element named
 * by the caller, all in DEFAULT_NAMESPACE. Dates travel as ISO 8601 strings through DateUtils.
 */
package de.fenvonia.flinkster.lib.api;

import com.seltetec.core.DateUtils;

import de.fenvonia.flinkster.lib.api.hal2.CustomerAuthType;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

public abstract class HAL2Object implements Serializable {
    private static final long serialVersionUID = 7353808472053164198L;
    public static final String DEFAULT_NAMESPACE = "http://www.dbfuhrpark.de/hal2/extern/hal2api/Hal2Api/";
    public CustomerAuthType customer;

    public HAL2Object() {}

    /**
     * Fills the new object from a parsed response through the subclass's readFromResponse.
     */
    public HAL2Object(SoapObject soap) {
        readFromResponse(soap);
    }

    public HAL2Object responseObject() {
        return null;
    }

    protected void readFromResponse(SoapObject soap) {
    }

    /**
     * Returns this so the call can be chained; a SoapFault from parsing propagates before any
     * field is set.
     */
    public HAL2Object readFromRawResponse(byte[] data) throws SoapFault
    {
        SoapObject result = SoapObject.parseResponse(data);
        this.readFromResponse(result);
        return this;
    }

    protected String getDefaultName()
    {
        return null;
    }


    /**
     * Null or empty text gives null; a ParseException is printed and also yields null.
     */
    protected Calendar readDate(String ds) {
        Calendar dd = null;
        if (ds == null || ds.length() == 0)
            return null;

        try {
            dd = DateUtils.fromISO8601(ds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dd;
    }

    protected String dateRequestString(Calendar cal) {
        if (cal == null)
            return null;
        return DateUtils.toISO8601(cal);
    }

    public void createRequestObject(SoapObject root) {
    }

    /**
     * Produces rootName containing one child named getDefaultName(), whose content the subclass
     * writes.
     */
    public SoapObject createMessageObject(String rootName) {
        SoapObject root = new SoapObject(DEFAULT_NAMESPACE, rootName);
        SoapObject r = this.createRequestObject();
        root.addProperty(this.getDefaultName(),r);
        return root;
    }
    public SoapObject createRequestObject() {
        SoapObject r = new SoapObject(DEFAULT_NAMESPACE, this.getDefaultName());
        this.createRequestObject(r);
        return r;
    }

    /**
     * Null values are left out rather than sent as empty elements.
     */
    protected void addOptionalProperty(String name, String value, SoapObject parent) {
        if (value != null) {
            parent.addProperty(name, value);
        }
    }
    protected void addOptionalProperty(String name, HAL2Object value, SoapObject parent) {
        if (value != null) {
            parent.addProperty(name, value.createRequestObject());
        }
    }
    /**
     * One element per id, in list order; a null list adds nothing.
     */
    protected void addOptionalProperties(String name, List<Integer> values, SoapObject parent) {
        if (values != null) {
            for (Integer value : values) {
                parent.addProperty(name, value);
            }
        }
    }
    /**
     * True adds an element with a null value and false adds nothing, so only the element's
     * presence carries the flag.
     */
    protected void addBooleanProperty(String name, boolean value, SoapObject parent) {
        if (value) {
            parent.addProperty(name, null);
        }
    }
}
