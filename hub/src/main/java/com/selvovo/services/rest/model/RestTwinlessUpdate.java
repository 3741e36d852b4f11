/*
 * Immutable settings for a twinless update: a list of constant value mappings, an optional comment
 * and three trigger flags. Everything is fixed by the one constructor and exposed only through
 * getters.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestTwinlessUpdate {

	private final List<RestConstantValueMapping> constantMappings;
	private final RestTwinlessUpdateComment comment;
	private final boolean triggerWhenOutOfSearch;
	private final boolean triggerWhenOutOfFilter;
	private final boolean markAllFieldsAsChangedOnReentry;

	public RestTwinlessUpdate(@NonNull List<RestConstantValueMapping> constantMappings,
			RestTwinlessUpdateComment comment, boolean triggerWhenOutOfSearch, boolean triggerWhenOutOfFilter,
			boolean markAllFieldsAsChangedOnReentry) {
		// The list is required: a null list throws a NullPointerException with this message, and
		// so does a null element. copyOf takes an immutable snapshot, so later changes to the
		// caller's list have no effect.
		this.constantMappings = ImmutableList.copyOf(checkNotNull(constantMappings, "must provide constantMappings"));
		// Stored unchecked, so getComment may return null.
		this.comment = comment;
		this.triggerWhenOutOfSearch = triggerWhenOutOfSearch;
		this.triggerWhenOutOfFilter = triggerWhenOutOfFilter;
		this.markAllFieldsAsChangedOnReentry = markAllFieldsAsChangedOnReentry;
	}

	public List<RestConstantValueMapping> getConstantMappings() {
		return constantMappings;
	}

	public RestTwinlessUpdateComment getComment() {
		return comment;
	}

	public boolean shouldTriggerWhenOutOfSearch() {
		return triggerWhenOutOfSearch;
	}

	public boolean shouldTriggerWhenOutOfFilter() {
		return triggerWhenOutOfFilter;
	}

	public boolean shouldMarkAllFieldsAsChangedOnReentry() {
		return markAllFieldsAsChangedOnReentry;
	}
}
