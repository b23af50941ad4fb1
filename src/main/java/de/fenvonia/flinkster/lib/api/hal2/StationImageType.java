/*
 * Reads up to two station pictures, an outline and an illustration, from a SOAP response and wraps
 * each nested element in an ImageInfoType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class StationImageType extends HAL2Object implements Serializable
{
    private static final long serialVersionUID = 5347664667203919328L;
	public ImageInfoType outline;
	/**
	 * Image.
	 */
	public ImageInfoType illustration;

	public StationImageType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "StationImageType";
	}

	@Override
	protected void readFromResponse( SoapObject response )
	{
		SoapObject obj = (SoapObject) response.getPropertyOrNull("outline");
		if (obj != null)
			this.outline = new ImageInfoType(obj);
			
		// The same local is reused for the second lookup; a missing illustration leaves its field
		// null whether or not the outline was present.
		obj = (SoapObject) response.getPropertyOrNull("illustration");
		if (obj != null)
			this.illustration = new ImageInfoType(obj);
	}

}
