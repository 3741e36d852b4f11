/*
 * Paged query result whose Items are assignable entities; getItems returns an empty immutable list
 * rather than null when Items is absent.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessQueryResponse extends TargetprocessPagedResponse {
    @SerializedName("Items")
    private List<TargetprocessAssignableEntity> items;

    public List<TargetprocessAssignableEntity> getItems() {
        return MoreObjects.firstNonNull(items, ImmutableList.<TargetprocessAssignableEntity> of());
    }
}
