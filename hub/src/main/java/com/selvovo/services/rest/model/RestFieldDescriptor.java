/*
 * Holds a field's id and label, plus an optional type and joint id, as a mutable bean. Instances
 * come from an explicit id and label, from a copy of a RestField, or empty from the no-argument
 * constructor and are then filled through the setters.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class RestFieldDescriptor {

	/**
	 * Rejects a null id or label with a NullPointerException; type and jointId stay null until
	 * set.
	 */
	public RestFieldDescriptor(String id, String label) {
		this.id = Preconditions.checkNotNull(id);
		this.label = Preconditions.checkNotNull(label);
	}

	/**
	 * Copies id, label and type from the given field without null checks on those values, so they
	 * may still be null; jointId is not taken over and stays null.
	 */
	public RestFieldDescriptor(RestField restField) {
		Preconditions.checkNotNull(restField);
		this.id = restField.getId();
		this.label = restField.getLabel();
		this.type = restField.getType();
	}

	@Override
	public String toString() {
		// Only id and label appear in the output, e.g. "RestFieldDescriptor{id=a, label=A}"; type
		// and jointId are left out.
		return MoreObjects.toStringHelper(RestFieldDescriptor.class).add("id", getId()).add("label", getLabel())
				.toString();
	}

	@Nullable
	private String id;

	@Nullable
	private String label;

	@Nullable
	private String type;
	
	@Nullable
	private String jointId;

	public @Nullable String getId() {
		return id;
	}

	public @Nullable String getLabel() {
		return label;
	}

	public @Nullable String getType() {
		return type;
	}

	public @Nullable String getJointId() {
		return jointId;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	public void setType(@Nullable String type) {
		this.type = type;
	}

	public void setJointId(@Nullable String jointId) {
		this.jointId = jointId;
	}

	public RestFieldDescriptor() {
	}

}
