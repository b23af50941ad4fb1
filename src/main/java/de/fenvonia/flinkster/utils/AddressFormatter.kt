package de.fenvonia.flinkster.utils

import galrofen.de.broker.model.area.Area

/**
 * Null fields become empty; with neither street nor number, only zip and city are returned.
 */
fun Area.formatAreaAddress(): String {
        return "${address?.street ?: ""} ${address?.number ?: ""}, ${address?.zip ?: ""} ${address?.city ?: ""}"
            .takeIf {
                // full format only when street or house number is present
                !(address?.street.isNullOrEmpty() && address?.number.isNullOrEmpty())
            }
            ?.trim()
            // fallback uses zip code and city
            ?: "${address?.zip ?: ""} ${address?.city ?: ""}".trim()
    }
