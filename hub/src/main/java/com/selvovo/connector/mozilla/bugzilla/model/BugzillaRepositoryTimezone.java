package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A POJO representing the Bugzilla API's response to a request for Bugzilla installation's timezone.
 */
public class BugzillaRepositoryTimezone {
    /**
     * Absent timezone is reported as "", so callers cannot tell a missing value from an empty one.
     */
    @Nullable
    private String timezone;

    public String getTimezone() {
        return Strings.nullToEmpty(timezone);
    }
}
