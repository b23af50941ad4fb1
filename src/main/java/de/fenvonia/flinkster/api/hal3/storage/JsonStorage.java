/*
 * Deprecated, empty abstract root of the generic JSON storage classes.
 */
package de.fenvonia.flinkster.api.hal3.storage;

@Deprecated
public abstract class JsonStorage<T> {


}
