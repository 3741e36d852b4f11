/*
 * Collection search for test results. It reuses the parent's two passes over top-level runs and
 * plan runs. For each run, the paged get_results_for_run responses are merged into one list, and
 * every result is converted with the requested type. The conversion also stores the result's
 * test_id as the parent test ID.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailEntry;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.model.TestRailPlan;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;

import java.util.List;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailTestResultCollectionSearchArtifactOperation extends TestRailAbstractTestManagementSearchOperation {

    @Override
    void getItemsForPlan(TestRailItem plan, SearchResultVisitor visitor, ValueWithLabel type) {
        // A missing plan is skipped without affecting other plans. Each nested run is handled by
        // getItemsForRun, which catches not-found errors per run.
        try {
            // fetch the full plan, which includes its entries and their runs
            TestRailPlan fullPlanWithRun = restClient.createGet("get_plan/{plan}", plan.getAttribute("id"))
                    .execute(TestRailPlan.class).getPayload();

            for (TestRailEntry entry : fullPlanWithRun.getEntries()) {
                for (TestRailItem run : entry.getRuns()) {
                    getItemsForRun(run, visitor, type);
                }
            }
        } catch (LinkedArtifactNotFoundException e) {
            // noop
        }
    }

    @Override
    void getItemsForRun(TestRailItem run, SearchResultVisitor visitor, ValueWithLabel type) {
        try {
            // The run id is appended directly to the path. All pages are merged before any result
            // reaches the visitor, so a not-found error during paging drops every result of this
            // run.
            List<TestRailListItemsResponse> results = restClient.doGetPaged(
                    "get_results_for_run/" + run.getAttribute("id"), TestRailListItemsResponse.class, paginationStrategy);
            for (TestRailItem testResult : consolidatePagedResponseItems(results)) {
                visitor.accept(convertItemToPartialArtifactBuilder(testResult, type));
            }
        } catch (LinkedArtifactNotFoundException e) {
            // noop
        }
    }
}
