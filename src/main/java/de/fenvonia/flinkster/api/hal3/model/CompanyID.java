/*
 * Maps each named constant to a uid string, which getId returns.
 */
package de.fenvonia.flinkster.api.hal3.model;

/**
 * Company uids the client knows by name.
 */
public enum CompanyID {
    FLINKSTER("1");

    private final String id;

    CompanyID(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
