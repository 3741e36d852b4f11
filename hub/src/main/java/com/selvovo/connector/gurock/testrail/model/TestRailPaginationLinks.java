/*
 * Gson model of a response's _links object; getNext returns the next-page link, or null when the
 * JSON has none.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailPaginationLinks {

	@SerializedName("next")
	private String next;

	@Nullable
	public String getNext() {
		return next;
	}

}
