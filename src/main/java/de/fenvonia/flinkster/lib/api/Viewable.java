/*
 * Adds nothing to BoundedObject; implementers supply only getBounds.
 */
package de.fenvonia.flinkster.lib.api;

public interface Viewable extends BoundedObject {

}
