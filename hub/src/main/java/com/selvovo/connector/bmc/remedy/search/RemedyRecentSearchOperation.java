package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the qualification for the recent search, matching records whose field '6' is at or after
 * a date computed back from now.
 */
public class RemedyRecentSearchOperation extends AbstractRemedySearchOperation {

	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		ValueWithLabel modifiedSinceOption = searchDefinition.getAttributeChecked(RemedySearchFields.SEARCH_SINCE);
		Date modifiedSince = RemedySearchSinceOptionsOperation.getPastDateRelativeToNow(modifiedSinceOption);
		// The doubled quotes give '6', and the date is wrapped in double quotes, e.g.
		// '6'>="MM/dd/yyyy hh:mm:ss AM".
		return MessageFormat.format("''6''>=\"{0}\"", formatDate(modifiedSince)); //$NON-NLS-1$
	}

	private String formatDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The US
		// locale gives English AM/PM markers for the 12-hour hh clock, and the JVM default time
		// zone applies.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US); //$NON-NLS-1$
		return dateFormat.format(date);
	}

}
