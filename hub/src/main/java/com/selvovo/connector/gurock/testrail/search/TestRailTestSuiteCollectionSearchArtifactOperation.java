/*
 * Collection search for test suites. One get_suites request returns every suite as an array, and
 * each suite is converted with the requested type and passed to the visitor.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestSuitePredicate;

@ConditionalOperation(TestRailIsTestSuitePredicate.class)
public class TestRailTestSuiteCollectionSearchArtifactOperation extends TestRailAbstractSearchOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        ValueWithLabel type = searchDefinition.getAttributeChecked(TestRailDefineCollectionSearchOperation.TYPE);
        // The {#$project} placeholder gets no argument here, and nothing is caught, so any
        // exception from the request propagates out of performSearch.
        TestRailItem[] suites = restClient.createGet("get_suites/{#$project}").execute(TestRailItem[].class)
                .getPayload();
        for (TestRailItem suite : suites) {
            visitor.accept(convertItemToPartialArtifactBuilder(suite, type));
        }
    }
}
