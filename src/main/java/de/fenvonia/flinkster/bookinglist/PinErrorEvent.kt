/*
 * Event class with no fields or members.
 */
package de.fenvonia.flinkster.bookinglist

class PinErrorEvent
