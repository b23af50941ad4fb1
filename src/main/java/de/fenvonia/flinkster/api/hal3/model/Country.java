/*
 * An immutable country record plus a process-wide registry keyed by uid. All three static methods
 * lock the class while they touch the map.
 */
package de.fenvonia.flinkster.api.hal3.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A country of a city. Countries are registered once per uid and shared by all cities.
 */
public class Country implements Serializable {

    /**
     * Static, so entries live as long as the process and are shared by every caller.
     */
    private static final Map<String, Country> countries = new HashMap<>();

    private final String uid;
    private final String name;
    private final String iso;

    public Country(String uid, String name, String iso) {
        this.uid = uid;
        this.name = name;
        this.iso = iso;
    }

    public static synchronized boolean hasCountry(String uid) {
        return countries.containsKey(uid);
    }

    public static synchronized Country lookupCountry(String uid) {
        return countries.get(uid);
    }

    public static synchronized void addCountry(Country country) {
        // A second country with the same uid replaces the first; a null uid is accepted as a key.
        countries.put(country.uid, country);
    }
}
