/*
 * Holds one image reference from a reply, with link and description read from children of the same
 * names through getStringProperty rather than an OrNull lookup.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ImageInfoType extends HAL2Object implements Serializable {

	private static final long serialVersionUID = -2657485261600701606L;

	public String link;
	public String description;

	public ImageInfoType(SoapObject response){
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.description = response.getStringProperty("description");
		this.link = response.getStringProperty("link");
	}

	@Override
	protected String getDefaultName() {
		return "ImageInfoType";
	}
}
