/*
 * Serializable type with no members, used as the location type of a freefloat proposal.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat.proposal;

import java.io.Serializable;

public class Location  implements Serializable {
    }
