/*
 * As an IOException, it is caught by any I/O handler unless a handler for it comes first.
 */
package de.fenvonia.flinkster.api.hal3.error;

import java.io.IOException;

/**
 * Thrown when the HAL3 server answers with HTTP 503.
 */
public class ServiceUnvailableException extends IOException {

    public ServiceUnvailableException() {
        super("Service unavailable");
    }
}
