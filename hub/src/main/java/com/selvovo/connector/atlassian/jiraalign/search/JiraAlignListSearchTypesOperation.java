/*
 * Announces the four search types this connector supports, in a fixed order. The two program
 * searches share the same input, a comma-separated list of IDs, and differ only in their
 * identifiers and descriptions.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class JiraAlignListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    /**
     * Each SearchType has an identifier string, a display label and a description; the first two
     * also name a StandardSearchType.
     */
    public static final SearchType ARTIFACT_TYPE = SearchType.create("artifact-type", "By artifact type",
            "Searches for items of a specified type", StandardSearchType.COLLECTION);
    public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "By formatted ID",
            "Searches for artifacts by a specific Formatted ID.", StandardSearchType.FORMATTED_ID);
    /**
     * No StandardSearchType is given here, unlike ARTIFACT_TYPE and FORMATTED_ID.
     */
    public static final SearchType PROGRAM_SEARCH_SMALL_SET_OPTIMIZED = SearchType.create("by-program-ids",
            "By program IDs (small program set optimized)",
            "Searches for artifacts of a given type using a comma separated list of program IDs.  This option may be optimal when the set of program IDs you wish to query is small relative to the total number of programs on the server.");
    public static final SearchType PROGRAM_SEARCH_LARGE_SET_OPTIMIZED = SearchType.create(
            "by-program-ids-large-set-optimized", "By program IDs (large program set optimized)",
            "Searches for artifacts of a given type using a comma separated list of program IDs.  This option may be optimal when the set of program IDs you wish to query is large relative to the total number of programs on the server.");

    @Override
    protected List<SearchType> listSearchTypes() {
        // ImmutableList keeps this order and cannot be changed by callers.
        return ImmutableList.of(ARTIFACT_TYPE, FORMATTED_ID, PROGRAM_SEARCH_SMALL_SET_OPTIMIZED,
                PROGRAM_SEARCH_LARGE_SET_OPTIMIZED);
    }
}
