/*
 * Serializable type with no members, used as the value that freefloat proposals compare in equals
 * and hashCode.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat.proposal;

import java.io.Serializable;

public class Value   implements Serializable {
    }
