package de.fenvonia.flinkster.api.events;

/**
 * EventBus event: a HAL3 request needs a new login because the stored key expired and no login
 * data is available.
 */
public class LoginEvent {
}
