/*
 * Abstract, empty storage layer for values of type T over JsonStorage.
 */
package de.fenvonia.flinkster.api.hal3.storage;

public abstract class JsonDBStorage<T> extends JsonStorage<T> {

}
