package de.fenvonia.flinkster.lib.api.hal2;

/**
 * The gender of a customer.
 * 
 * 
 */
public enum GenderType
{
	/**
	 * male
	 */
	m,
	/**
	 * female
	 */
	w,
	/**
	 * female
	 */
	f,
	/**
	 * unknown
	 */
	u,
}
