// Stand-in for the Google Places SDK autocomplete mode
// (com.google.android.libraries.places.widget.model.AutocompleteActivityMode), which is not served.
package com.google.android.libraries.places.widget.model;

/**
 * The Places SDK also has OVERLAY; only FULLSCREEN exists here.
 */
public enum AutocompleteActivityMode { FULLSCREEN }
