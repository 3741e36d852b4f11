/*
 * Gson model of a keyword reply: a "fields" array whose entries each hold a "values" list of
 * keywords. It plugs into the shared list-response defaults, so getSingleObject can take the one
 * entry, or throw if there are several. getKeywordOptions then lists that entry's keywords, and
 * any missing list reads as empty.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaKeywordApiListResponse
        implements BugzillaAbstractApiListResponse<BugzillaKeywordApiListResponse.BugzillaKeywords> {

    @Nullable
    private List<BugzillaKeywords> fields;

    @Override
    public List<BugzillaKeywords> getUnderlyingObjects() {
        return MoreObjects.<List<BugzillaKeywords>> firstNonNull(this.fields, ImmutableList.<BugzillaKeywords> of());
    }

    public static class BugzillaKeywords {
        @Nullable
        @SerializedName("values")
        private List<BugzillaKeyword> keywordOptions;

        public List<BugzillaKeyword> getKeywordOptions() {
            return MoreObjects.<List<BugzillaKeyword>> firstNonNull(this.keywordOptions,
                    ImmutableList.<BugzillaKeyword> of());
        }
    }

}
