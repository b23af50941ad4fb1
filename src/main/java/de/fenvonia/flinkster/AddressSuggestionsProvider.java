/*
 * Recent-query suggestions provider for address searches. MODE stores two lines per query, and
 * callers that record queries must use the same authority and mode.
 */
package de.fenvonia.flinkster;

import android.content.SearchRecentSuggestionsProvider;

public class AddressSuggestionsProvider extends SearchRecentSuggestionsProvider {
	private final static String AUTHORITY = "de.fenvonia.flinkster.AddressSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    
    public AddressSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
