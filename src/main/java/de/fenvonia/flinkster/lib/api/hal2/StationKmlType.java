package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * KML link of a station zone with optional penalty fee info.
 */
public class StationKmlType extends HAL2Object implements Serializable
{

	
    private static final long serialVersionUID = -2622321186898467964L;
    /**
	 * Link auf eine KML Datei.
	 */
	public String kmlLink;
	/**
     *  Links auf ein kml ohne Penalty Fee.
     */
	public ArrayList<String> noPenaltyKmlLink;
	/**
	 * opt Preisinfo
	 */
	public String penaltyFee;
	
	public StationKmlType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "StationKmlType";
	}

	@Override
	protected void readFromResponse( SoapObject response )
	{
		this.kmlLink = response.getStringPropertyOrNull("kmlLink");
		// Unescapes the ampersand entity left in the link: "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		if (this.kmlLink != null)
			this.kmlLink = this.kmlLink.replace("&amp;", "&");
		noPenaltyKmlLink = new ArrayList<String>(0);
		for ( SoapObject object : response.getPropertyList("noPenaltyKmlLink") )
		{
			
		}
		
		// Optional; null when absent.
		this.penaltyFee = response.getStringPropertyOrNull("penaltyFee");
	}

}
