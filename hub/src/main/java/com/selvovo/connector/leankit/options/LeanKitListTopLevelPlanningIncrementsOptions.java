/*
 * Builds one option per top-level planning increment on a page. Each option is keyed by the
 * increment's id and labelled with the series label in front, so series "Q" and increment "Sprint
 * 1" give "Q: Sprint 1". Sub-increments are ignored.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.model.LeanKitPlanningIncrementsResult;
import com.selvovo.connector.leankit.model.LeanKitTopLevelPlanningIncrements;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LeanKitListTopLevelPlanningIncrementsOptions extends LeanKitListPlanningIncrementsOptions {

    @Override
    protected List<ValueWithLabel> getIncrements(LeanKitPlanningIncrementsResult planningIncrementResult,
            String seriesLabel) {
        List<ValueWithLabel> topIncrementOptions = new ArrayList<ValueWithLabel>();

        List<LeanKitTopLevelPlanningIncrements> increments = planningIncrementResult.getTopLevelPlanningIncrements();
        // Options follow the page's order; any sorting is left to the inherited ordering.
        for (LeanKitTopLevelPlanningIncrements increment : increments) {
            String pathName = MessageFormat.format("{0}: {1}", seriesLabel, increment.getLabel());
            topIncrementOptions.add(ValueWithLabel.create(increment.getId(), pathName));
        }
        return topIncrementOptions;
    }
}
