/*
 * Gson fills this model with one product from the API, including its components, milestones and
 * versions. The list getters swap an absent array for an immutable empty list. toValueWithLabel
 * turns the product into a ValueWithLabel: the numeric id becomes a string, the name becomes the
 * label, and the default milestone and unconfirmed flag travel as string properties.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BugzillaProduct extends BugzillaConvertableModel implements ValueWithLabels.ToValueWithLabel {
	@Nullable
	String name;

	int id;

	@SerializedName(value = "has_unconfirmed")
	boolean hasUnconfirmed;

	@SerializedName(value = "default_milestone")
	@Nullable
	String defaultMilestone;

	@Nullable
	private List<BugzillaProductNamedProperty> components;

	@Nullable
	private List<BugzillaProductNamedProperty> milestones;

	@Nullable
	private List<BugzillaProductNamedProperty> versions;

	/**
	 * These keys name the properties that toValueWithLabel attaches. Code reading those properties
	 * must use the same strings.
	 */
	public static final transient String PROPERTY_DEFAULT_MILESTONE = "defaultMilestone";
	public static final transient String PROPERTY_HAS_UNCONFIRMED = "hasUnconfirmed";

	/**
	 * Returns an immutable empty list when the array was missing, so callers can iterate without
	 * null checks but cannot add to the result.
	 */
	public List<BugzillaProductNamedProperty> getComponents() {
		return MoreObjects.firstNonNull(components, ImmutableList.of());
	}

	public List<BugzillaProductNamedProperty> getMilestones() {
		return MoreObjects.firstNonNull(milestones, ImmutableList.of());
	}

	public List<BugzillaProductNamedProperty> getVersions() {
		return MoreObjects.firstNonNull(versions, ImmutableList.of());
	}

	public String getName() {
		return Preconditions.checkNotNull(name);
	}

	public int getId() {
		return id;
	}

	public boolean hasUnconfirmedStatusOption() {
		return hasUnconfirmed;
	}

	public String getDefaultMilestone() {
		return Preconditions.checkNotNull(defaultMilestone);
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Example: id 7, name "Core", default_milestone "---" and has_unconfirmed true give id
		// "7", label "Core", defaultMilestone "---" and hasUnconfirmed "true". A missing name or
		// default milestone throws here.
		return ValueWithLabel.builder().id(String.valueOf(getId())).label(getName())
				.property(PROPERTY_DEFAULT_MILESTONE, getDefaultMilestone())
				.property(PROPERTY_HAS_UNCONFIRMED, String.valueOf(hasUnconfirmedStatusOption())).create();
	}
}
