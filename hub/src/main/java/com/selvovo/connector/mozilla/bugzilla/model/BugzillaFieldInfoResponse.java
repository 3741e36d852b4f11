/*
 * Gson wrapper for a "fields" array of field descriptions that returns an empty immutable list
 * instead of null when the key is missing.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaFieldInfoResponse {
    @Nullable
    private List<BugzillaFieldInformation> fields;

    public List<BugzillaFieldInformation> getFields() {
        return MoreObjects.<List<BugzillaFieldInformation>> firstNonNull(fields,
                ImmutableList.<BugzillaFieldInformation> of());
    }
}
