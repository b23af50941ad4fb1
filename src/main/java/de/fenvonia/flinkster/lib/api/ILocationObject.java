/*
 * Implemented by objects that can report one map position as a LatLng.
 */
package de.fenvonia.flinkster.lib.api;

import com.google.android.gms.maps.model.LatLng;

public interface ILocationObject {
    public LatLng position();
}
