/*
 * Kinds of car action a PIN unlock can request; PinUnlockData parcels them by ordinal.
 */
package de.fenvonia.flinkster.car;

public enum ActionType {
    START,
    STOP,
    PAUSE;
}
