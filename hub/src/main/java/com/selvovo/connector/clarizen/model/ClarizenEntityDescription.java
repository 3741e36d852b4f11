/*
 * Describes one entity type as read from metadata: its fields, allowed states and pickup options.
 * Each getter turns a missing list into an empty immutable one.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenEntityDescription {

	@Nullable
	private List<ClarizenField> fields;

	@Nullable
	private List<String> validStates;

	/**
	 * The JSON key is "pickups"; the Java name differs, so this mapping is needed for the list to
	 * be filled.
	 */
	@SerializedName("pickups")
	@Nullable
	private List<ClarizenPickups> availableOptions;

	public List<ClarizenField> getFields() {
		// Unlike the other two getters, this returns the deserialized list itself rather than an
		// immutable copy.
		return fields != null ? fields : ImmutableList.<ClarizenField> of();
	}

	public List<ClarizenPickups> getAvailableOptions() {
		return availableOptions == null ? ImmutableList.<ClarizenPickups> of() : ImmutableList
				.copyOf(availableOptions);
	}

	public List<String> getValidStates() {
		return validStates == null ? ImmutableList.<String> of() : ImmutableList.copyOf(validStates);
	}

}
