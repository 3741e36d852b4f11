/*
 * Models a paged item search result that may arrive either flat, with items and paging at the top
 * level, or wrapped under a trackerItems object of the same type. When the wrapper is present,
 * getItems and the three paging getters all read from it, recursing through any further wrappers,
 * so callers see one shape either way.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerItemSearchResponse extends CodeBeamerPagedResponse {

	@SerializedName("items")
	private List<CodeBeamerItem> items;

	@SerializedName("trackerItems")
	private CodeBeamerItemSearchResponse trackerItems;

	@VisibleForTesting
	CodeBeamerItemSearchResponse() {
	}

	@VisibleForTesting
	CodeBeamerItemSearchResponse(List<CodeBeamerItem> items, CodeBeamerItemSearchResponse trackerItems) {
		this.items = items;
		this.trackerItems = trackerItems;
	}

	/**
	 * Example: for {"trackerItems":{"page":1,"items":[a,b]}} the outer items is null, so this
	 * returns [a, b] from the wrapper. With no wrapper and no items it returns an empty list.
	 */
	@NonNull
	public List<CodeBeamerItem> getItems() {
		return trackerItems != null ? trackerItems.getItems()
				: items == null ? ImmutableList.<CodeBeamerItem> of() : ImmutableList.copyOf(items);
	}

	@Override
	@Nullable
	public Integer getPage() {
		return trackerItems != null ? trackerItems.getPage() : super.getPage();
	}

	@Override
	@Nullable
	public Integer getSize() {
		return trackerItems != null ? trackerItems.getSize() : super.getSize();
	}

	@Override
	@Nullable
	public Integer getTotal() {
		return trackerItems != null ? trackerItems.getTotal() : super.getTotal();
	}

	/**
	 * Prints the raw items and the nested wrapper, while the paging values come from the getters
	 * and so reflect the wrapper when it is present.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("page", getPage())
				.add("size", getSize())
				.add("total", getTotal())
				.add("items", items)
				.add("trackerItems", trackerItems)
				.toString();
	}

}
