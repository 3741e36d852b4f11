/*
 * Paged container of entity types read from the Items key; getTypes returns an empty immutable
 * list when that key was absent.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessEntityTypes extends TargetprocessPagedResponse {
	@SerializedName("Items")
	private List<TargetprocessEntityType> types;

	public List<TargetprocessEntityType> getTypes() {
		return MoreObjects.firstNonNull(types, ImmutableList.<TargetprocessEntityType> of());
	}
}
