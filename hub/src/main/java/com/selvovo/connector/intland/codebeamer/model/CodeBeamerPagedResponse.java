/*
 * Base for search responses with page, size and total counters; each is null when missing from the
 * JSON.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public abstract class CodeBeamerPagedResponse {

	@SerializedName("page")
	private Integer page;

	@SerializedName("size")
	private Integer size;

	@SerializedName("total")
	private Integer total;

	@Nullable
	public Integer getPage() {
		return page;
	}

	@Nullable
	public Integer getSize() {
		return size;
	}

	@Nullable
	public Integer getTotal() {
		return total;
	}

	/**
	 * Reads through the getters rather than the fields, so a subclass that overrides them gets its
	 * own values printed. Subclasses append their list fields to the returned helper.
	 */
	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("page", getPage())
				.add("size", getSize())
				.add("total", getTotal());
	}

	@Override
	public String toString() {
		return toStringHelper().toString();
	}
}
