/*
 * Empty HAL3ModelObject subtype that BookingProposal extends; it adds no state.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

import de.fenvonia.flinkster.api.hal3.model.HAL3ModelObject;

public class Proposal extends HAL3ModelObject {
}
