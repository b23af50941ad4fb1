/*
 * Time-frame fragment whose setupCallbacks attaches no handlers, leaving it display-only.
 */
package de.fenvonia.flinkster.fragments;

public class TimeFrameDisplayFragment extends TimeFrameFragment {
	@Override
	protected void setupCallbacks() {
	}
}
