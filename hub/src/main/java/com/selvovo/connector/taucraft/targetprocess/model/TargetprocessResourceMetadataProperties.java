/*
 * One group of property descriptions from type metadata; getItems returns an empty immutable list
 * instead of null when Items is missing.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessResourceMetadataProperties {
	@SerializedName("Items")
	private List<TargetprocessResourceItem> items;

	public List<TargetprocessResourceItem> getItems() {
		return MoreObjects.firstNonNull(items, ImmutableList.<TargetprocessResourceItem> of());
	}

}
