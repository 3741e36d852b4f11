/*
 * Collection search for the test cases or sections of one project. It lists the project's suites,
 * then pages through one request per suite whose endpoint is built from the type's plural form.
 * Each item on each page is converted and passed to the visitor as the page arrives, so results
 * are not collected into a list first.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.options.TestRailPaginationStrategy;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsSectionPredicate;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;

import java.util.Arrays;
import java.util.List;

/**
 * Search operation for items of type "Test Case" or "Section"
 * 
 */
@ConditionalOperations({ @ConditionalOperation(TestRailIsTestCasePredicate.class),
        @ConditionalOperation(TestRailIsSectionPredicate.class) })
public class TestRailCollectionSearchArtifactOperation extends TestRailAbstractSearchOperation {

    @Inject
    private RestClient restClient;

    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // Both the project and the type are read with getAttributeChecked, so both must be present
        // in the search definition. The project id is used for get_suites and again in every
        // per-suite request.
        String projectId = searchDefinition.getAttributeChecked(TestRailDefineCollectionSearchOperation.PROJECT)
                .getId();
        // get_suites is read as a plain array with one request, not through the paged helper.
        List<TestRailItem> suites = Arrays.asList(restClient.createGet("get_suites/{projectId}", projectId)
                .execute(TestRailItem[].class).getPayload());

        ValueWithLabel type = searchDefinition.getAttributeChecked(TestRailDefineCollectionSearchOperation.TYPE);
        for (TestRailItem suite : suites) {
            getResultsForSuite(visitor, projectId, type, suite);
        }
    }

    // A LinkedArtifactNotFoundException for one suite is swallowed. That suite then contributes no
    // results, and the loop continues with the remaining suites.
    private void getResultsForSuite(SearchResultVisitor visitor, String projectId, ValueWithLabel type,
            TestRailItem suite) {
        try {
            restClient.doGetPaged(getSectionsOfSuiteRequestUrl(projectId, type, suite), TestRailListItemsResponse.class,
                    new TestRailPaginationStrategy<TestRailListItemsResponse>(), createPageVisitor(visitor, type));
        } catch (LinkedArtifactNotFoundException e) {
            // noop
        }
    }

    // The three placeholders are filled in order: the plural id form of the requested type, the
    // project id and the suite's id attribute.
    private String getSectionsOfSuiteRequestUrl(String projectId, ValueWithLabel type, TestRailItem suite) {
        return UriUtil.replaceFormParameters("get_{types}/{projectId}&suite_id={suiteId}", TestRailType.getTypeById(
                type.getId()).getIdPluralForm(), projectId, suite.getAttribute("id"));
    }

    // The type captured here is passed unchanged to the conversion of every item on every page.
    private PageVisitor<TestRailListItemsResponse> createPageVisitor(final SearchResultVisitor visitor,
            final ValueWithLabel type) {
        return new PageVisitor<TestRailListItemsResponse>() {
            @Override
            public void acceptResponse(TestRailListItemsResponse response) {
                for (TestRailItem item : response.getItems()) {
                    PartialArtifactBuilder builder = convertItemToPartialArtifactBuilder(item, type);
                    visitor.accept(builder);
                }
            }
        };
    }
}
