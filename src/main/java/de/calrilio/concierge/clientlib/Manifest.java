/*
 * Holds the C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package de.calrilio.concierge.clientlib;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "de._2denker.conciergelib.permission.C2D_MESSAGE";
	}
}
