/*
 * Holds the app's custom Maps receive permission name as a constant.
 */
package de.melbevan.carsharing;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.melbevan.carsharing.permission.MAPS_RECEIVE";
    }
}
