/*
 * Mutable description of a field: id, label, description, type, flags, options, semantics,
 * standard field id, value constraints and the id of a field it depends on. Almost every property
 * is a nullable reference. The boolean flags use Boolean, so each carries three states: true,
 * false and null. Only fieldSemantics starts non-null, as an empty set, and toString lists the
 * properties for diagnostics.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.schema.StandardField;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class RestField {

	private String id;
	private String label;
	private String description;
	private String type;
	private Boolean secret;
	private Boolean required;
	private Boolean readOnly;
	private Boolean hasDependentFields;
	private List<RestOption> options;
	/**
	 * Starts as an empty mutable HashSet, so getFieldSemantics returns a set until
	 * setFieldSemanticts replaces it, possibly with null.
	 */
	private Set<RestFieldSemantics> fieldSemantics = new HashSet<RestFieldSemantics>();

	private String standardFieldId;
	private RestValueConstraints valueConstraints;
	private String dependsOnFieldId;

	public RestField() {
	}

	public RestField(String id, String label) {
		this.id = id;
		this.label = label;
	}

	/**
	 * Uses the standard field's identity both as id and as standardFieldId, so the two match for
	 * fields built this way; type and the flags stay null.
	 */
	public RestField(StandardField standardField) {
		id = standardField.getIdentity();
		label = standardField.getLabel();
		standardFieldId = standardField.getIdentity();
	}

	public RestField(String id, String label, String type) {
		this.id = id;
		this.label = label;
		this.type = type;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	/**
	 * Returns the wrapper, so a null result means the flag was never set; unboxing it straight
	 * into a boolean would throw NullPointerException.
	 */
	@Nullable
	public Boolean isSecret() {
		return secret;
	}

	public void setSecret(@Nullable Boolean secret) {
		this.secret = secret;
	}

	@Nullable
	public String getType() {
		return type;
	}

	public void setType(@Nullable String type) {
		this.type = type;
	}

	@Nullable
	public List<RestOption> getOptions() {
		return options;
	}

	/**
	 * Stores the given list itself, so later changes to that list are seen through getOptions.
	 */
	public void setOptions(@Nullable List<RestOption> options) {
		this.options = options;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	@Nullable
	public Boolean isRequired() {
		return required;
	}

	public void setRequired(@Nullable Boolean isRequired) {
		this.required = isRequired;
	}

	@Nullable
	public Boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(@Nullable Boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Nullable
	public Boolean getHasDependentFields() {
		return hasDependentFields;
	}

	public void setHasDependentFields(@Nullable Boolean hasDependentFields) {
		this.hasDependentFields = hasDependentFields;
	}

	@Nullable
	public String getStandardFieldId() {
		return standardFieldId;
	}

	public void setStandardFieldId(@Nullable String standardFieldId) {
		this.standardFieldId = standardFieldId;
	}

	@Nullable
	public RestValueConstraints getValueConstraints() {
		return valueConstraints;
	}

	public void setValueConstraints(@Nullable RestValueConstraints valueConstraints) {
		this.valueConstraints = valueConstraints;
	}

	@Nullable
	public String getDependsOnFieldId() {
		return dependsOnFieldId;
	}

	public void setDependsOnFieldId(@Nullable String dependsOnFieldId) {
		this.dependsOnFieldId = dependsOnFieldId;
	}

	/**
	 * Returns the live set, so changes made through it by a caller change this field.
	 */
	@Nullable
	public Set<RestFieldSemantics> getFieldSemantics() {
		return this.fieldSemantics;
	}

	/**
	 * Replaces the set wholesale and accepts null.
	 */
	public void setFieldSemanticts(Set<RestFieldSemantics> fieldSemantics) {
		this.fieldSemantics = fieldSemantics;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RestField.class).add("id", id).add("label", label)
				.add("description", description).add("type", type).add("secret", secret).add("required", required)
				.add("readOnly", readOnly).add("hasDependentFields", hasDependentFields).add("options", options)
				.add("standardFieldId", standardFieldId).add("valueConstraints", valueConstraints)
				.add("fieldSemantics", fieldSemantics)
				.toString();
	}

}
