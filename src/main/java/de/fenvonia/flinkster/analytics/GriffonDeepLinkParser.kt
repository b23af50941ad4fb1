/*
 * Turns any URI, including null, into a new empty GriffonDeepLinkData without reading it.
 */
package de.fenvonia.flinkster.analytics

import android.net.Uri
import de.fenvonia.flinkster.deeplink.IDeepLinkParser

class GriffonDeepLinkParser : IDeepLinkParser<GriffonDeepLinkData> {

    override fun parserQuery(data: Uri?): GriffonDeepLinkData {
        return GriffonDeepLinkData()
    }
}
