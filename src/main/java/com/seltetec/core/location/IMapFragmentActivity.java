package com.seltetec.core.location;

import androidx.fragment.app.Fragment;

/**
 * Interface to support accessing MapFragment via Activity
 * This is called back when Activity is ready for client to extract map
 *
 */
public interface IMapFragmentActivity {
	/**
	 * Called when the Activity's map fragment is ready to be used.
	 */
	public void mapFragmentReady(Fragment fragment);
}
