/*
 * Paged container of named entities, such as practices; getItems gives an empty immutable list
 * when Items is absent, never null.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessNamedEntityItems extends TargetprocessPagedResponse {
	@SerializedName("Items")
	private List<TargetprocessNamedEntity> items;

	public List<TargetprocessNamedEntity> getItems() {
		return MoreObjects.firstNonNull(items, ImmutableList.<TargetprocessNamedEntity> of());
	}
}
