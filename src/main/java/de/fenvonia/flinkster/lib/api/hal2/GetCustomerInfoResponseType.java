/*
 * Wraps the reply to a customer-info call. The response SoapObject is handed to the HAL2Object
 * constructor, and readFromResponse pulls out the customer and warnings children. Each field is
 * left null when the reply lacks that child, because both lookups use getPropertyOrNull and are
 * null-checked. The no-argument constructor builds an empty instance with both fields null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class GetCustomerInfoResponseType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 572872571233808156L;

	public CustomerInfoType customer;
	public HalWarningListType warnings;

	public GetCustomerInfoResponseType(SoapObject response) {
		super(response);
	}

	public GetCustomerInfoResponseType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject customerResponse = (SoapObject) response
				.getPropertyOrNull("customer");
		if (customerResponse != null)
			this.customer = new CustomerInfoType(customerResponse);

		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsResponse != null)
			this.warnings = new HalWarningListType(warningsResponse);

	}

	@Override
	protected String getDefaultName() {
		return "GetCustomerInfoResponseType";
	}
}
