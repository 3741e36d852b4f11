/*
 * Paged container of custom field definitions read from the Items key.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessCustomFields extends TargetprocessPagedResponse {
    @SerializedName("Items")
    private List<TargetprocessCustomFieldSchema> items;

    /**
     * Falls back to an empty immutable list when the JSON had no Items, so the result is never
     * null.
     */
    public List<TargetprocessCustomFieldSchema> getItems() {
        return MoreObjects.firstNonNull(items, ImmutableList.<TargetprocessCustomFieldSchema> of());
    }
}
