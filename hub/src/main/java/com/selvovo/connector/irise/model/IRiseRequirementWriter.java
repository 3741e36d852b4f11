package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Properties and custom attributes shared by the create and update requirement payloads.
 */
public abstract class IRiseRequirementWriter {

	/**
	 * Either part may stay null; by default Gson leaves null fields out of the payload.
	 */
	@SerializedName("properties")
	@Nullable
	protected IRiseRequirementProperties properties;

	@SerializedName("attributes")
	@Nullable
	protected List<IRiseCustomAttribute> attributes;

	@Override
	public String toString() {
		return getToStringHelper().toString();
	}

	/**
	 * Subclasses add their own fields to this helper, so toString lists the shared ones first.
	 */
	protected MoreObjects.ToStringHelper getToStringHelper() {
		return MoreObjects.toStringHelper(this).add("properties", properties).add("attributes", attributes);
	}
}
