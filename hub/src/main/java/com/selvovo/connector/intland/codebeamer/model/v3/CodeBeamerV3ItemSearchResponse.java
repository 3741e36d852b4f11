/*
 * Paged item search result; getItems returns an immutable copy of items, or an empty list when the
 * items key was missing.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3ItemSearchResponse extends CodeBeamerV3PagedResponse {
	@SerializedName("items")
	private @Nullable List<CodeBeamerV3Item> items;

	CodeBeamerV3ItemSearchResponse() {
	}

	public List<CodeBeamerV3Item> getItems() {
		return items == null ? ImmutableList.of() : ImmutableList.copyOf(items);
	}
}
