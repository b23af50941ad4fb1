/*
 * Holds one city and its vehicle classes, read from a SOAP response element. readFromResponse
 * fills city from the "city" child and builds one ClassInfoType for each "class" child.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableClassesByCityResponseListeType extends HAL2Object implements Serializable {

    private static final long serialVersionUID = 2904503823185413015L;
    public ArrayList<ClassInfoType> vehicleClass;
    public CityInfoType city;

    public ListAvailableClassesByCityResponseListeType(SoapObject response) {
        super(response);
    }
    
  public ListAvailableClassesByCityResponseListeType(){
      
  }

    @Override
    protected String getDefaultName() {
        return "ListAvailableClassesByCityResponseListeType";
    }

    @Override
    protected void readFromResponse(SoapObject response) {

        SoapObject tmp = null;
        // city stays null when the element has no "city" child.
        if ((tmp = (SoapObject) response.getPropertyOrNull("city")) != null) {
            city = new CityInfoType(tmp);
        }

        // The list is created before reading, so it is non-null and empty when no "class" entries
        // are present; entries keep the response order.
        vehicleClass = new ArrayList<ClassInfoType>(0);
        for (SoapObject vehicleClassResponse : response.getPropertyList("class")) {
            vehicleClass.add(new ClassInfoType(vehicleClassResponse));
        }
    }

}
