/*
 * Registration stations reuse MulticityStation's parsing and fields unchanged.
 */
package de.fenvonia.flinkster.multicity;

public class RegistrationStation extends MulticityStation {
}
