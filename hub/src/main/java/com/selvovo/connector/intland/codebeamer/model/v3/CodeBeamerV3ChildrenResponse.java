/*
 * Paged response whose itemRefs array is exposed as items; getItems returns an immutable copy, or
 * an empty list when the key is missing.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3ChildrenResponse extends CodeBeamerV3PagedResponse {
	@SerializedName("itemRefs")
	private @Nullable List<CodeBeamerV3Object> items;

	public List<CodeBeamerV3Object> getItems() {
		return items != null ? ImmutableList.copyOf(items) : ImmutableList.of();
	}
}
