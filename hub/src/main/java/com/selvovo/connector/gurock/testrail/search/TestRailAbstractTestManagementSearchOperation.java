package com.selvovo.connector.gurock.testrail.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.options.TestRailPaginationStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the logic for searching the test management layer of TestRail (i.e. test instances and test results).
 * 
 * <p>
 * To invoke, the {@link #performSearch} method of this class should be called with the proper
 * {@link SearchResultVisitor}.
 * </p>
 * 
 */
public abstract class TestRailAbstractTestManagementSearchOperation extends TestRailAbstractSearchOperation {

    @Inject
    RestClient restClient;
    /**
     * One strategy instance is shared by every paged call this operation makes, including those in
     * subclasses.
     */
    final TestRailPaginationStrategy<TestRailListItemsResponse> paginationStrategy = new TestRailPaginationStrategy<>();

    /**
     * Gets the items for a specific run.
     * 
     */
    abstract void getItemsForRun(TestRailItem run, SearchResultVisitor visitor, ValueWithLabel type);

    /**
     * Gets the items for a specific plan.
     * 
     */
    abstract void getItemsForPlan(TestRailItem plan, SearchResultVisitor visitor, ValueWithLabel type);

    /**
     * Performs the search using the specified search definition and visitor.
     * 
     */
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // Top-level runs are walked before plans, so hits arrive in that order to the visitor.
        ValueWithLabel type = searchDefinition.getAttributeChecked(TestRailDefineCollectionSearchOperation.TYPE);
        getItemsInTopLevelRuns(visitor, type);
        getItemsInPlans(visitor, type);
    }

    /**
     * Gets the test management information from all top-level runs (i.e. all runs not associated with a plan).
     * 
     */
    private void getItemsInTopLevelRuns(SearchResultVisitor visitor, ValueWithLabel type) {
        // The project is filled in from context through the "{#$project}" placeholder, not from
        // the search definition.
        List<TestRailListItemsResponse> runs = restClient.doGetPaged("get_runs/{#$project}",
                TestRailListItemsResponse.class, paginationStrategy);

        // All pages are fetched before any run is visited; an empty response list yields no calls.
        for (TestRailItem run : consolidatePagedResponseItems(runs)) {
            getItemsForRun(run, visitor, type);
        }
    }

    /**
     * Gets the test management information from all plans.
     * 
     */
    private void getItemsInPlans(SearchResultVisitor visitor, ValueWithLabel type) {
        // Plan runs are not returned here, so subclasses must fetch each full plan to reach them.
        List<TestRailListItemsResponse> plans = restClient.doGetPaged("get_plans/{#$project}",
                TestRailListItemsResponse.class, paginationStrategy);
        for (TestRailItem plan : consolidatePagedResponseItems(plans)) {
            getItemsForPlan(plan, visitor, type);
        }

    }

    /**
     * Consolidates the {@linkplain TestRailItem items} of the specified paginated REST responses into a single list.
     * 
     */
    List<TestRailItem> consolidatePagedResponseItems(List<TestRailListItemsResponse> responses) {
        // Keeps page order; duplicates across pages are kept as they come.
        List<TestRailItem> results = new ArrayList<TestRailItem>();
        for (TestRailListItemsResponse response : responses) {
            results.addAll(response.getItems());
        }
        return results;
    }
}
