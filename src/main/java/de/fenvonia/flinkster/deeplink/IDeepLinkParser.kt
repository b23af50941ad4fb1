/*
 * Contract that turns a nullable deep-link URI into typed data or null.
 */
package de.fenvonia.flinkster.deeplink

import android.net.Uri

interface IDeepLinkParser<T : IDeepLinkData> {
    fun parserQuery(data: Uri?): T?

}
