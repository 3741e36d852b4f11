/*
 * Builds options for second-level planning increments. For each top-level increment on a page,
 * each of its sub-increments becomes an option keyed by the sub-increment id and labelled with its
 * full path.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.model.LeanKitPlanningIncrementsResult;
import com.selvovo.connector.leankit.model.LeanKitSubLevelPlanningIncrements;
import com.selvovo.connector.leankit.model.LeanKitTopLevelPlanningIncrements;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LeanKitListSubLevelPlanningIncrementsOptions extends LeanKitListPlanningIncrementsOptions {

    @Override
    protected List<ValueWithLabel> getIncrements(LeanKitPlanningIncrementsResult planningIncrementResult,
            String seriesLabel) {
        List<ValueWithLabel> subIncrementOptions = new ArrayList<ValueWithLabel>();

        List<LeanKitTopLevelPlanningIncrements> increments = planningIncrementResult.getTopLevelPlanningIncrements();
        for (LeanKitTopLevelPlanningIncrements increment : increments) {
            String topLevelLabel = increment.getLabel();
            List<LeanKitSubLevelPlanningIncrements> subIncrements = increment.getSubLevelIncrements();
            for (LeanKitSubLevelPlanningIncrements subIncrement : subIncrements) {
                // Joins series, top level and sub level with ": ", so series "Q", top "Sprint 1"
                // and sub "Week 2" give "Q: Sprint 1: Week 2". A top-level increment with no
                // sub-increments adds nothing.
                String pathName = MessageFormat.format("{0}: {1}: {2}", seriesLabel, topLevelLabel,
                        subIncrement.getLabel());
                subIncrementOptions.add(ValueWithLabel.create(subIncrement.getId(), pathName));
            }
        }
        return subIncrementOptions;
    }
}
