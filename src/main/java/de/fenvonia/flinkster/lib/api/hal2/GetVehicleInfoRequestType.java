/*
 * Builds a vehicle-info request for vehicles chosen by vehicle id, pool id or both, as of a
 * reference date. The setters load the id lists. createRequestObject then writes technicalUser,
 * the vehicle ids, the pool ids, referenceDate formatted by the inherited dateRequestString, and
 * detail, in that order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class GetVehicleInfoRequestType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 1473864325849505779L;

	public GetVehicleInfoDetailType detail;
	public Calendar referenceDate;
	public UserAuthentificationType technicalUser;
	public ArrayList<Integer> vehicleUIDs;
	public ArrayList<Integer> vehiclePoolUIDs;

	public GetVehicleInfoRequestType(SoapObject response) {
		super(response);
	}

	public GetVehicleInfoRequestType() {
	}

	/**
	 * Replaces any earlier list with a one-element list, so repeated calls keep only the last id.
	 */
	public void setVehicleUID(int vehicleUID) {
		this.vehicleUIDs = new ArrayList<Integer>(1);
		this.vehicleUIDs.add(vehicleUID);
	}

	public void setVehiclePoolUID(int vehiclePoolUID) {
		this.vehiclePoolUIDs = new ArrayList<Integer>(1);
		this.vehiclePoolUIDs.add(vehiclePoolUID);
	}

	@Override
	public void createRequestObject(SoapObject so) {
		// technicalUser and detail are dereferenced without a null check and must be set. Each
		// list id becomes its own element, so vehicleUIDs [7, 9] gives two vehicleUID elements,
		// "7" and "9".
		so.addProperty("technicalUser", this.technicalUser
				.createRequestObject());
		if (this.vehicleUIDs != null)
			for (Integer id : this.vehicleUIDs)
				so.addProperty("vehicleUID", Integer.toString(id));
		if (this.vehiclePoolUIDs != null)
			for (Integer id : this.vehiclePoolUIDs)
				so.addProperty("vehiclePoolUID", Integer.toString(id));
		so.addProperty("referenceDate", dateRequestString(referenceDate));
		so.addProperty("detail", detail.createRequestObject());
	}

	@Override
	protected String getDefaultName() {
		return "GetVehicleInfoRequestType";
	}
}
