package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

/**
 * Fields shared by search results; no default element name is given here.
 */
public abstract class SearchResultType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = 1467877705302910663L;
	/**
	 * Die ID des Suchergebnisses.
	 */
	public int uid;
	/**
	 * Name des Suchergebnisses.
	 */
	public String name;
	/**
	 * Geographische Koordinaten des Suchergebnisses.
	 */
	public GeoPosType geoPos;

	@Override
	protected String getDefaultName()
	{
		return null;
	}

}
