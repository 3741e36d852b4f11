/*
 * Wires each search type to its definition and to the operations that run it. The collection type
 * gets one definition and four searches: one for cases and sections, one for suites, one for tests
 * and one for test results, each carrying its own conditional predicate annotation. The
 * formatted-ID type gets its definition and a single search.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class TestRailSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {

        binder.bindSearchDefinition(TestRailDefineCollectionSearchOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        // These four searches are all bound to the same collection type, so the conditional
        // predicates on each class are what separate them.
        binder.bindSearch(TestRailCollectionSearchArtifactOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearch(TestRailTestSuiteCollectionSearchArtifactOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearch(TestRailTestCollectionSearchArtifactOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearch(TestRailTestResultCollectionSearchArtifactOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);

        binder.bindSearchDefinition(TestRailDefineFormattedIdSearchOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
        binder.bindSearch(TestRailFormattedIdSearchOperation.class,
                TestRailListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
    }
}
