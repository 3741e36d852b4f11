/*
 * Gson wrapper for a "bugs" array that feeds the shared list-response defaults and substitutes an
 * empty immutable list when the key is missing.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaBugApiListResponse implements BugzillaAbstractApiListResponse<BugzillaBug> {
    @Nullable
    private List<BugzillaBug> bugs;

    @Override
    public List<BugzillaBug> getUnderlyingObjects() {
        return MoreObjects.<List<BugzillaBug>> firstNonNull(bugs, ImmutableList.<BugzillaBug> of());
    }
}
