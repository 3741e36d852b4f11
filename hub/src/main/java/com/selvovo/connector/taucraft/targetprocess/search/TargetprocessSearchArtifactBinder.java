/*
 * Registers, for each of the three search types, the class that defines its input fields and the
 * class that runs it, both keyed by the same constant. A new search type needs a pair of calls
 * here and an entry in TargetprocessListSearchTypesOperation.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;

public class TargetprocessSearchArtifactBinder extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        // A definition and its search share a constant, so the fields a user fills in reach the
        // matching operation.
        binder.bindSearchDefinition(TargetprocessSearchByProjectDefinition.class,
                TargetprocessConstants.SEARCH_TYPE_PROJECT);
        binder.bindSearch(TargetprocessSearchByProjectOperation.class, TargetprocessConstants.SEARCH_TYPE_PROJECT);
        binder.bindSearchDefinition(TargetprocessSearchByTeamDefinition.class,
                TargetprocessConstants.SEARCH_TYPE_TEAM);
        binder.bindSearch(TargetprocessSearchByTeamOperation.class, TargetprocessConstants.SEARCH_TYPE_TEAM);
        binder.bindSearchDefinition(TargetprocessSearchByFormattedIdDefinition.class,
                TargetprocessConstants.SEARCH_FORMATTED_ID);
        binder.bindSearch(TargetprocessSearchByFormattedIdOperation.class,
                TargetprocessConstants.SEARCH_FORMATTED_ID);
    }

}
