/*
 * Paged planning increments; getTopLevelPlanningIncrements reads the increments field and returns
 * an empty immutable list when it is absent, never null.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitPlanningIncrementsResult extends LeanKitPagedResult {

    @Nullable
    private List<LeanKitTopLevelPlanningIncrements> increments;

    public List<LeanKitTopLevelPlanningIncrements> getTopLevelPlanningIncrements() {
        return MoreObjects.firstNonNull(increments, ImmutableList.of());
    }
}
