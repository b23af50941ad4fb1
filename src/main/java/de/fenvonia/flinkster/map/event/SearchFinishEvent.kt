/*
 * Event carrying an optional ApingError, which is null when the search finished without one.
 */
package de.fenvonia.flinkster.map.event

import de.fenvonia.flinkster.error.ApingError

data class SearchFinishEvent(
        val apingError: ApingError? = null
);
