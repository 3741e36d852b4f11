/*
 * Wires each search type to its input definition and its executing operation: the board type runs
 * LeanKitSearchBoardOperation with LeanKitBoardSearchDefinition, and the formatted-ID type runs
 * LeanKitSearchFormattedIdOperation with LeanKitFormattedIdSearchDefinition. The SearchType
 * constants come from LeanKitListSearchTypes, so the instances that are listed are the ones bound.
 */
package com.selvovo.connector.leankit.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class LeanKitSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        binder.bindSearchDefinition(LeanKitBoardSearchDefinition.class, LeanKitListSearchTypes.SEARCH_TYPE_BOARD);
        binder.bindSearch(LeanKitSearchBoardOperation.class, LeanKitListSearchTypes.SEARCH_TYPE_BOARD);
        binder.bindSearchDefinition(LeanKitFormattedIdSearchDefinition.class, LeanKitListSearchTypes.SEARCH_TYPE_FORMATTED_ID);
        binder.bindSearch(LeanKitSearchFormattedIdOperation.class, LeanKitListSearchTypes.SEARCH_TYPE_FORMATTED_ID);
    }
}
