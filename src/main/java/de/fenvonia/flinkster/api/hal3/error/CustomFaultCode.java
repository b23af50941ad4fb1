/*
 * Each constant carries the string stored as a fault code, so callers compare getValue(), not the
 * constant's name.
 */
package de.fenvonia.flinkster.api.hal3.error;

/**
 * Fault codes the client sets itself; they are compared with HAL3Error.getFaultCode().
 */
public enum CustomFaultCode {
    SERVER_UNAVAILABLE("serverUnavailable"),
    ACCESS_DENIED("accessDenied");

    private final String value;

    CustomFaultCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
