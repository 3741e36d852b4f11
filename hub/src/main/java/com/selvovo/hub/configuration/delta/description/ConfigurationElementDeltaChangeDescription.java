/*
 * Pairs a summary line with the values it changed, which are either single values or before/after
 * pairs. The constructor rejects a list that mixes the two kinds.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes a change to a {@link ConfigurationElement} for display, etc.
 */
public class ConfigurationElementDeltaChangeDescription {

	private final String summary;
	private final List<ChangedValue> changedValues;

	public ConfigurationElementDeltaChangeDescription(@NonNull String summary, @NonNull List<ChangedValue> changedValues) {
		this.summary = summary;
		this.changedValues = ImmutableList.copyOf(changedValues);

		// The check runs on the caller's list after the copy is made; an empty list passes, since
		// zero distinct classes is within the limit.
		Preconditions.checkArgument(allChangedValuesHaveTheSameType(changedValues), "all changedValues must have the same type");
	}

	private boolean allChangedValuesHaveTheSameType(List<ChangedValue> changedValues) {
		// Compares runtime classes, so one SingleChangedValue plus one UpdatedChangedValue gives a
		// distinct count of 2 and fails, while any number of one kind gives 1.
		return changedValues.stream().map(Object::getClass).distinct().count() <= 1;
	}

	public String getSummary() {
		return summary;
	}

	public List<ChangedValue> getChangedValues() {
		return changedValues;
	}

	public interface ChangedValue {
	}

	@AllArgsConstructor
	@Getter
	public static class SingleChangedValue implements ChangedValue {
		@NonNull
		private final String value;
	}

	@AllArgsConstructor
	@Getter
	public static class UpdatedChangedValue implements ChangedValue {
		@Nullable
		private final String originalValue;
		@Nullable
		private final String newValue;
	}

}
