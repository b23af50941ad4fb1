/*
 * Provides recent-search suggestions from saved queries, storing each with a second display line,
 * under the authority its constructor registers.
 */
package de.melbevan.carsharing;

import android.content.SearchRecentSuggestionsProvider;

public class AddressSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
	private final static String AUTHORITY = "de.melbevan.carsharing.AddressSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
	
	public AddressSuggestionsProvider(){
		setupSuggestions(AUTHORITY, MODE);
	}
}
