/*
 * Extends a search result with a booking proposal. getDefaultName returns null, so this type gives
 * no default element name.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import java.io.Serializable;

public class VehicleResultType extends SearchResultType implements Serializable{

	private static final long serialVersionUID = 4641282864675695743L;
	public BookProposalType proposal;
	
	public BookProposalType getProposal(){
		return proposal;
	}
	
	@Override
	protected String getDefaultName() {
		return null;
	}

}
