/*
 * Wraps a station as a search result and collects booking proposals for it. The constructor copies
 * the station's uid and geoPos into the inherited result fields and starts an empty proposal list.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import java.io.Serializable;
import java.util.ArrayList;

public class StationResultType extends SearchResultType implements Serializable
{

    private static final long serialVersionUID = 4641282864675695743L;
	/**
	 * Station Info
	 */
	public StationInfoType station;
	
	/**
	 * Liste von Angeboten
	 */
	public ArrayList<BookProposalType> proposals;

	public StationResultType(StationInfoType station)
	{
		this.station = station;
		uid = station.uid;
		geoPos = station.geoPos;
		proposals = new ArrayList<BookProposalType>(3);
	}
	
	public StationInfoType getStation()
	{
	    return station;
	}

	public void addProposal(BookProposalType pro)
	{
		proposals.add(pro);
	}
	
	public BookProposalType getTopProposal() 
	{
		// At least one proposal must have been added first; the top proposal is the first one
		// added.
		return proposals.get(0);
	}

	@Override
	protected String getDefaultName()
	{
		return null;
	}

}
