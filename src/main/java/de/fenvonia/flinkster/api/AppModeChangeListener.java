/*
 * Base callback for mode switches, whose handler does nothing unless overridden.
 */
package de.fenvonia.flinkster.api;

public class AppModeChangeListener {

    public void onModeChanged(AppMode.Mode mode) {}

}
