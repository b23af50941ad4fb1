package de.fenvonia.flinkster.events;

/**
 * Event to dismiss the action dialog
 */

public class DismisActionDialogEvent {
}
