/*
 * Gathers planning increments for every planning series on the chosen board. For each series it
 * requests the increments path page by page and lets the subclass turn each page into options
 * labelled with the series label. Finally it drops duplicates across series and pages. A board
 * with no series yields an empty list.
 */
package com.selvovo.connector.leankit.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.LeanKitPaginationStrategy;
import com.selvovo.connector.leankit.model.LeanKitBoard;
import com.selvovo.connector.leankit.model.LeanKitPlanningIncrementsResult;
import com.selvovo.connector.leankit.model.LeanKitPlanningSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

abstract class LeanKitListPlanningIncrementsOptions extends LeanKitListOptionsFromBoardOperation {

    /**
     * Injected here as well because the base class's client field is private.
     */
    @Inject
    private RestClient client;

    @Override
    protected List<ValueWithLabel> listBoardOptions(LeanKitBoard board) {
        List<LeanKitPlanningSeries> planningSeries = board.getPlanningSeries();
        List<ValueWithLabel> options = new ArrayList<ValueWithLabel>();

        for (LeanKitPlanningSeries series : planningSeries) {
            String path = UriUtil.replaceFormParameters("/series/{0}/increment", series.getId());
            LeanKitPaginationStrategy<LeanKitPlanningIncrementsResult> paginationStrategy = new LeanKitPaginationStrategy<LeanKitPlanningIncrementsResult>(
                    path);
            List<LeanKitPlanningIncrementsResult> planningIncrements = client.doGetPaged(path,
                    LeanKitPlanningIncrementsResult.class, paginationStrategy);

            for (LeanKitPlanningIncrementsResult planningIncrementResult : planningIncrements) {
                options.addAll(getIncrements(planningIncrementResult, series.getLabel()));
            }
        }

        // Removes any option equal to an earlier one and keeps the first-seen order.
        return options.stream().distinct().collect(Collectors.toList());
    }

    protected abstract List<ValueWithLabel> getIncrements(LeanKitPlanningIncrementsResult planningIncrementResult,
            String seriesLabel);
}
