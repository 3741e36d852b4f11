/*
 * Collection search for tests. The parent's performSearch first covers every top-level run, then
 * every run inside each plan. For each run, the paged get_tests responses are merged into one
 * list, and every test is converted with the requested type and passed to the visitor.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailEntry;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.model.TestRailPlan;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestPredicate;

import java.util.List;

@ConditionalOperation(TestRailIsTestPredicate.class)
public class TestRailTestCollectionSearchArtifactOperation extends TestRailAbstractTestManagementSearchOperation {

    @Override
    void getItemsForRun(TestRailItem run, SearchResultVisitor visitor, ValueWithLabel type) {
        try {
            // The run id is appended directly to the path. A LinkedArtifactNotFoundException skips
            // only this run, and tests already sent to the visitor stay sent.
            List<TestRailListItemsResponse> tests = restClient.doGetPaged("get_tests/" + run.getAttribute("id"),
                    TestRailListItemsResponse.class, paginationStrategy);
            for (TestRailItem test : consolidatePagedResponseItems(tests)) {
                visitor.accept(convertItemToPartialArtifactBuilder(test, type));
            }
        } catch (LinkedArtifactNotFoundException e) {
            // noop
        }
    }

    @Override
    void getItemsForPlan(TestRailItem plan, SearchResultVisitor visitor, ValueWithLabel type) {
        // A missing plan ends work on this plan only. Each nested run goes through getItemsForRun,
        // which catches its own not-found error, so one missing run does not stop the plan's other
        // runs.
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
}
