/*
 * Lists a product's bugs changed within the last N days, newest first. N comes from the
 * definition's period choice.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.Dates;

import java.time.Instant;
import java.time.Period;
import java.util.Date;

public class BugzillaRecentlyModifiedSearchOperation extends BugzillaAbstractSearchOperation {

    @Override
    String searchUrl(SearchDefinition searchDefinition) throws IllegalArgumentException {
        return "/bug?product={#productLabel}&order=changeddate%20desc&last_change_time=" + getLastChanged(searchDefinition);
    }

    private String getLastChanged(SearchDefinition searchDefinition) throws IllegalArgumentException {
        // For an id of "7", seven days are subtracted from the current instant, and the result is
        // formatted for the last_change_time parameter.
        long recentlyModifiedTime = Instant.now().minus(Period.ofDays(getDaysLastChanged(searchDefinition))).toEpochMilli();
        return Dates.newDatesBuilder().withPatterns("yyyy-MM-dd'T'HH:mm:ss'Z'").create().format(
                new Date(recentlyModifiedTime));
    }

    private int getDaysLastChanged(SearchDefinition searchDefinition) throws IllegalArgumentException {
        String daysLastChanged = searchDefinition.getAttributeChecked(BugzillaRecentlyModifiedSearchDefinition.LAST_MODIFIED)
                .getId();
        // A non-numeric id throws NumberFormatException, which is an IllegalArgumentException, as
        // the signatures declare.
        return Integer.parseInt(daysLastChanged);
    }
}
