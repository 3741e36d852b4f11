/*
 * Builds the qualification for the "recent" search. The since option in the search definition
 * becomes a past date, and entries whose field 6 is on or after that date are kept.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;
import com.selvovo.connector.bmc.remedy.search.RemedySearchSinceOptionsOperation;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RemedyRestRecentSearchOperation extends AbstractRemedyRestSearchOperation {
	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		final ValueWithLabel modifiedSinceOption = searchDefinition
				.getAttributeChecked(RemedySearchFields.SEARCH_SINCE);
		// The date is worked out relative to now on each call. In the pattern below, each doubled
		// single quote gives one literal quote, so the result reads '6'>="<formatted date>".
		final Date modifiedSince = RemedySearchSinceOptionsOperation.getPastDateRelativeToNow(modifiedSinceOption);

		// field 6 is compared against the modified-since date
		return MessageFormat.format("''6''>=\"{0}\"", formatDate(modifiedSince));
	}

	private String formatDate(Date date) {
		// hh with aa gives a 12-hour clock plus AM/PM marker, and Locale.US fixes the marker text.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
		return dateFormat.format(date);
	}
}
