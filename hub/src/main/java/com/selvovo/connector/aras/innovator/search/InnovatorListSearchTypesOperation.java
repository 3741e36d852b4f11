/*
 * Offers the two search types this connector supports, each tied to a standard search kind:
 * listing the items of an ItemType, and looking one item up by formatted ID.
 */
package com.selvovo.connector.aras.innovator.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class InnovatorListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    /**
     * These constants are also the keys the binder uses to pair each type with its definition and
     * search operation.
     */
    public static final SearchType ARTIFACT_TYPE = SearchType.create("artifact-type", "By artifact type",
            "Searches for items of a specified ItemType", StandardSearchType.COLLECTION);
    public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "By formatted ID",
            "Searches for items of a specified Formatted ID", StandardSearchType.FORMATTED_ID);

    @Override
    @Blocking
    protected List<SearchType> listSearchTypes() {
        return ImmutableList.of(ARTIFACT_TYPE, FORMATTED_ID);
    }

}
