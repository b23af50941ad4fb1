package de.fenvonia.flinkster.events;

/**
 * Posted once a damage report has been sent, so the damage screens behind the report can close.
 */
public class DamageSentEvent {
}
