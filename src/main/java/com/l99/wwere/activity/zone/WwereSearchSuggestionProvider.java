/*
 * Registers a recent-search suggestion provider under AUTHORITY that records query text only;
 * Zone_Search_Activity saves queries into it using the same authority and mode.
 */
package com.l99.wwere.activity.zone;

import android.content.SearchRecentSuggestionsProvider;

public class WwereSearchSuggestionProvider extends SearchRecentSuggestionsProvider
{
	public final static String AUTHORITY = "com.l99.wwere.activity.zone.WwereSearchSuggestionProvider";

	public final static int MODE = DATABASE_MODE_QUERIES;

	public WwereSearchSuggestionProvider()
	{
		setupSuggestions(AUTHORITY, MODE);
	}
}
