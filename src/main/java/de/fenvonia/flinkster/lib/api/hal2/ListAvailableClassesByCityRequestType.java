/*
 * Builds the SOAP request that lists vehicle classes for one city. It writes the technical user,
 * the city's uid, an optional customer and an optional detail block into a caller-supplied
 * SoapObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableClassesByCityRequestType extends HAL2Object implements Serializable {
    private static final long serialVersionUID = -8113791257287210084L;

    private CityInfoType cityInfo;
    
    public UserAuthentificationType technicalUser;
    public ArrayList<Integer> cityUID;
    public ListAvailableClassesByCityDetailType detail;

    /**
     * The city is fixed at construction, and createRequestObject reads its uid, so cityInfo must
     * not be null.
     */
    public ListAvailableClassesByCityRequestType(CityInfoType cityInfo) {
        this.cityInfo = cityInfo;
    }

    @Override
    public void createRequestObject(SoapObject out) {
        out.addProperty("technicalUser", this.technicalUser.createRequestObject());
        // Only the single uid from cityInfo is sent, converted to its decimal string; for example,
        // uid 42 becomes "42".
        out.addProperty("cityUID", Integer.toString(this.cityInfo.uid));
        
        if (this.customer != null) {
            out.addProperty("customer", this.customer.createRequestObject());
        }

        if (this.detail != null) {
            out.addProperty("detail", this.detail.createRequestObject());
        }
    }

    @Override
    protected String getDefaultName() {
        return "ListAvailableClassesByCityRequestType";
    }
}
