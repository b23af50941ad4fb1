/*
 * Reads one equipment item of a vehicle from a SOAP response: an id with a short and a long
 * description.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class VehicleEquipmentInfoType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = -1901127512476270440L;
	public int uid;
	public String shortDesc;
	public String longDesc;
	
	public VehicleEquipmentInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "VehicleEquipmentInfoType";
	}

	
	@Override
	protected void readFromResponse(SoapObject response)
	{
		uid = response.getIntProperty("uid");
		// The elements are named "short" and "long", which are Java keywords and cannot be field
		// names, so their values land in shortDesc and longDesc.
		shortDesc = response.getStringProperty("short");
		longDesc = response.getStringProperty("long");
	}

}
