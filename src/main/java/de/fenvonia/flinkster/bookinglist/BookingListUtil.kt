/*
 * Adds up the gross amounts of four fee types, matched ignoring case, and formats the total with
 * the currency of the first price that has one.
 */
package de.fenvonia.flinkster.bookinglist

import galrofen.de.broker.model.bookingList.Price

internal object BookingListUtil {

  fun calculateTotalPastCost(priceInfo: List<Price>?): Double {
    var totalPastCost = 0.0
    for (price in priceInfo ?: emptyList()) {
      if ("CHANGE_FEES".equals(price.type, true) ||
        "DISTANCE".equals(price.type, true) ||
        "TIME".equals(price.type, true) ||
        "BOOKING_FEE".equals(price.type, true)) {
        totalPastCost += price.grossAmount.toDouble()
      }
    }
    return totalPastCost
  }

  fun formatCurrencyString(totalCost: Double, currency: String, showZero: Boolean): String {
    return if (totalCost == 0.0 && !showZero) {
      "-"
    } else {
      // Divides by 100, so a sum of 1250 with the euro sign gives "12.50 €". The decimal separator
      // follows the default locale.
      String.format("%.2f %s", totalCost / 100, currency)
    }
  }

  fun determineCurrency(priceInfo: List<Price>?): String {
    // Uses an empty string when no price has a currency. EUR in any letter case becomes the euro
    // sign.
    val currency = priceInfo?.firstOrNull { !it.currency.equals("", true) }?.currency ?: ""
    return if (currency.equals("EUR", true)) "\u20ac" else currency
  }

  fun calculateAndFormatTotalPastCost(priceInfo: List<Price>?, showZero: Boolean): String {
    return formatCurrencyString(calculateTotalPastCost(priceInfo), determineCurrency(priceInfo), showZero)
  }
}
