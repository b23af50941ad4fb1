/*
 * Builds the stations-by-geo-position SOAP request. Technical user and bounding box are always
 * written, customer and detail only when set, and the properties go into the caller's SoapObject
 * in the order technicalUser, customer, boundingBox, detail.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableStationsByGeoPosRequestType extends HAL2Object implements Serializable {
  private static final long serialVersionUID = -3405581314747340156L;

  public UserAuthentificationType technicalUser;
  public ListAvailableStationsByGeoPosDetailType detail;
  public BoundingBoxType boundingBox;

  public ListAvailableStationsByGeoPosRequestType(SoapObject response) {
    super(response);
  }

  public ListAvailableStationsByGeoPosRequestType() {
  }

  @Override
  public void createRequestObject(SoapObject out) {
    // technicalUser and boundingBox have no null check, so leaving either null makes this method
    // throw a NullPointerException.
    out.addProperty("technicalUser", this.technicalUser.createRequestObject());
    if (customer != null) {
      out.addProperty("customer", this.customer.createRequestObject());
    }
    out.addProperty("boundingBox", this.boundingBox.createRequestObject());
    if (this.detail != null) {
      out.addProperty("detail", this.detail.createRequestObject());
    }

  }

  @Override
  protected String getDefaultName() {
    return "ListAvailableStationsByGeoPosRequestType";
  }

}
