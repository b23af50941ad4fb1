/*
 * Builds a request to list cities. createRequestObject writes technicalUser, then the optional
 * customer, the three franchise flags and detail.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableCitiesRequestType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 1409279630639310031L;

	public boolean onlyFranchise;
	public boolean withFranchise;
	public boolean withoutFranchise;
	public UserAuthentificationType technicalUser;
	public ListAvailableCitiesDetailType detail;

	public ListAvailableCitiesRequestType(SoapObject response) {
		super(response);
	}
	
	public ListAvailableCitiesRequestType() {
	}

	/**
	 * technicalUser is the only part dereferenced without a check and must be set. Each true flag
	 * is sent as an empty element with a null value, so its presence alone carries the meaning; a
	 * false flag sends nothing.
	 */
	@Override
	public void createRequestObject(SoapObject so) {
		so.addProperty("technicalUser", this.technicalUser
				.createRequestObject());
		if (this.customer != null)
			so.addProperty("customer", this.customer.createRequestObject());
		if (this.withFranchise)
			so.addProperty("withFranchise", null);
		if (this.withoutFranchise)
			so.addProperty("withoutFranchise", null);
		if (this.onlyFranchise)
			so.addProperty("onlyFranchise", null);
		if (this.detail != null)
			so.addProperty("detail", this.detail.createRequestObject());
	}

	@Override
	protected String getDefaultName() {
		return "listAvailableCitiesRequestType";
	}
}
