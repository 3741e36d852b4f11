package com.selvovo.connector.intland.codebeamer.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Offers exactly two search types: a collection search scoped to a project, and a lookup of a
 * single item by its formatted id.
 */
public class CodeBeamerListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    /**
     * The first argument is the id stored with searches; the StandardSearchType tells the platform
     * which kind of search this is.
     */
    public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search", "Project Specific Search", "Searches for artifacts within a project.", StandardSearchType.COLLECTION);
    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("id-search", "Issue by ID", "Searches for artifacts with a specific id.", StandardSearchType.FORMATTED_ID);

    @Override
    protected List<SearchType> listSearchTypes() {
        // The list order here is the order in which the two types are returned.
        return ImmutableList.of(SEARCH_TYPE_PROJECT,SEARCH_TYPE_FORMATTED_ID);
    }
}
