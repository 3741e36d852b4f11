/*
 * Holds the results list of an OData collection and hands out immutable copies.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

class ODataResults<T> {
	@SerializedName("results")
	private List<T> results;

	/**
	 * Never null: a missing list gives an empty list. ImmutableList.copyOf rejects null elements.
	 */
	@NonNull
	List<T> getResults() {
		if (results == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(results);
	}

}
