/*
 * Gson-mapped page of team assignments read from the "Items" array, with paging data inherited
 * from the paged-response base.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessTeamAssignmentItems extends TargetprocessPagedResponse {
    @SerializedName("Items")
    private List<TargetprocessTeamAssignment> items;

    /**
     * Returns an empty immutable list when the response had no Items, so callers can iterate
     * without a null check.
     */
    public List<TargetprocessTeamAssignment> getItems() {
        return MoreObjects.firstNonNull(items, ImmutableList.of());
    }
}
