/*
 * Empty marker type with no fields that serves as the parsed result of this deep link.
 */
package de.fenvonia.flinkster.analytics

import de.fenvonia.flinkster.deeplink.IDeepLinkData

class GriffonDeepLinkData : IDeepLinkData
