/*
 * Storage for City values, with all behavior taken from JsonGeoDBStorage.
 */
package de.fenvonia.flinkster.api.hal3.storage;

import de.fenvonia.flinkster.api.hal3.model.City;

public class CityStore extends JsonGeoDBStorage<City> {

}
