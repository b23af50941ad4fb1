/*
 * Marker type for the result of a deep-link parser.
 */
package de.fenvonia.flinkster.deeplink

interface IDeepLinkData
