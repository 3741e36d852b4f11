/*
 * Holds the outlineItems array; getOutlineItems returns an immutable copy or, when the array is
 * absent, an empty list.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3OutlineResponse {
	@SerializedName("outlineItems")
	private @Nullable List<CodeBeamerV3OutlineItem> outlineItems;

	public List<CodeBeamerV3OutlineItem> getOutlineItems() {
		return outlineItems != null ? ImmutableList.copyOf(outlineItems) : ImmutableList.of();
	}
}
