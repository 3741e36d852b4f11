/*
 * Holds the entries of a REST response and returns an empty immutable list when none were read.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.MoreObjects.firstNonNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestResponse {

	@Nullable
	private List<RemedyRestEntry> entries;
	
	public List<RemedyRestEntry> getEntries() {
		return firstNonNull(entries, ImmutableList.<RemedyRestEntry> of());
	}
	
	/**
	 * Use only when you expect a single entry.
	 */
	public @Nullable RemedyRestEntry getSingleEntry() {
		// With several entries only the first is returned, and with none the result is null.
		if (!getEntries().isEmpty()) {
			return getEntries().get(0);
		}
		return null;
	}
}
