/*
 * Registers this connector's searches with the artifact framework. Two keyed pairs each tie a
 * search-definition class to the operation that runs it, and both calls in a pair pass the same
 * XlReleaseListSearchTypesOperation constant. A query-language definition and its executor are
 * bound without a key.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class XlReleaseSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {
    @Override
    protected void bind(SearchArtifactOperationBinder binder) {

        // The collection search and the release search share COLLECTION_SEARCH, which links the
        // definition to its executor.
        binder.bindSearchDefinition(XlReleaseDefineCollectionSearch.class,
                XlReleaseListSearchTypesOperation.COLLECTION_SEARCH);
        binder.bindFullArtifactSearch(XlReleaseSearchReleaseOperation.class,
                XlReleaseListSearchTypesOperation.COLLECTION_SEARCH);

        binder.bindSearchDefinition(XlReleaseDefineFormattedIdSearch.class,
                XlReleaseListSearchTypesOperation.FORMATTED_ID_SEARCH);
        binder.bindFullArtifactSearch(XlReleaseFormattedIdSearchOperation.class,
                XlReleaseListSearchTypesOperation.FORMATTED_ID_SEARCH);

        binder.bindQueryLanguageSearchDefinition(XlReleaseDefineQueryLanguageSearch.class);

        binder.bindArtifactQueryLanguageSearch(XlReleaseQueryLanguageSearchOperation.class);
    }
}
