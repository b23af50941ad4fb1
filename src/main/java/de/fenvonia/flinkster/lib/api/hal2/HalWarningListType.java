/*
 * Collects the halWarning children of a warnings block into HalErrorType entries, in reply order.
 * After reading, halWarning is an empty list rather than null when there are none.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class HalWarningListType extends HAL2Object implements Serializable {

	private static final long serialVersionUID = -8460001441954427200L;

	public ArrayList<HalErrorType> halWarning;

	public HalWarningListType(SoapObject response){
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		halWarning = new ArrayList<HalErrorType>(0);
		List<SoapObject> halWarnings = response.getPropertyList("halWarning");
		for(SoapObject so: halWarnings)
			halWarning.add(new HalErrorType(so));
	}

	@Override
	protected String getDefaultName() {
		return "HalWarningListType";
	}
}
