/*
 * Announces the three supported search kinds: project, formatted ID and recently modified. Each
 * one has a definition and a search class bound in
 * BlueprintSearchArtifactOperationBinderOperation.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.connector.blueprint.BlueprintConstants;

import java.util.List;

public class BlueprintListSearchTypesOperation extends ListArtifactSearchTypesOperation {
   
    @Override
    protected List<SearchType> listSearchTypes() {
        return ImmutableList.of(BlueprintConstants.SEARCH_TYPE_PROJECT, BlueprintConstants.SEARCH_TYPE_FORMATTED_ID, BlueprintConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
    }
}
