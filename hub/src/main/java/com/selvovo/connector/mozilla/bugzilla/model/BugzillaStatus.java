/*
 * Models one status value with its name, its open flag and the statuses it can change to. An entry
 * without a name marks the initial status. isInitialStatus reports that case, and toValueWithLabel
 * refuses it. Named statuses become a ValueWithLabel whose id and label are both the name, plus
 * one property holding the open flag as "true" or "false".
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BugzillaStatus implements ValueWithLabels.ToValueWithLabel {
	@Nullable
	private String name;

	/**
	 * If true, then this status is a "normal" open status, otherwise this must be a "closed" status.
	 */
	@SerializedName("is_open")
	private boolean isOpen;

	@Nullable
	public String getName() {
		return name;
	}

	/**
	 * A null name is the only test for the initial status, so every named entry counts as
	 * non-initial.
	 */
	public boolean isInitialStatus() {
		return name == null;
	}

	@SerializedName("can_change_to")
	@Nullable
	private List<BugzillaAvailableTransition> availableTransitions;

	/**
	 * Statuses that are not open count as closed.
	 */
	public boolean isAnOpenStatus() {
		return isOpen;
	}

	/**
	 * Returns an immutable empty list when can_change_to was absent.
	 */
	public List<BugzillaAvailableTransition> getAvailableTransitions() {
		return MoreObjects.firstNonNull(availableTransitions, ImmutableList.of());
	}

	public static final String PROPERTY_IS_AN_OPEN_STATUS = "prop.is-an-open-status";

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		// Callers must filter out the initial status before converting; otherwise this throws
		// NullPointerException with the given message.
		String optionName = Preconditions.checkNotNull(getName(), "Initial status shouldn't be a VWL");

		// Example: name "RESOLVED" with is_open false gives id and label "RESOLVED" and
		// prop.is-an-open-status "false".
		return ValueWithLabel.create(optionName, optionName,
				Collections.singletonMap(PROPERTY_IS_AN_OPEN_STATUS, String.valueOf(isAnOpenStatus())));
	}

	@Override
	public String toString() {
		// Prints the raw transitions field, which may show null rather than the empty-list
		// fallback of getAvailableTransitions.
		return MoreObjects.toStringHelper(getClass()).add("name", getName()).add("isAnOpenStatus", isOpen)
				.add("availableTransitions", availableTransitions).toString();
	}
}
