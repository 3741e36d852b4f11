/*
 * Reports the three search types this connector offers: by project, by team and by formatted ID.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;

import java.util.List;

public class TargetprocessListSearchTypesOperation extends ListArtifactSearchTypesOperation{

    @Override
    protected List<SearchType> listSearchTypes() {
        // Each constant listed here is bound to a definition and a search in
        // TargetprocessSearchArtifactBinder.
        return ImmutableList.of(TargetprocessConstants.SEARCH_TYPE_PROJECT,
                TargetprocessConstants.SEARCH_TYPE_TEAM, TargetprocessConstants.SEARCH_FORMATTED_ID);
    }

}
