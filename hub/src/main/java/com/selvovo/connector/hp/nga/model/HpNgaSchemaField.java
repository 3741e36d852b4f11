/*
 * Field metadata that Gson fills from snake_case JSON keys. Most getters pass values through, but
 * several supply defaults when data is missing: selectable counts as true, an empty or absent
 * access_level counts as public, and a missing field_type_data or field_features yields empty
 * lists and a single-value field. Target and multi-value details are delegated to
 * HpNgaSchemaFieldTypeData.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaSchemaField {

	@SerializedName("field_type_data")
	private HpNgaSchemaFieldTypeData fieldTypeData;

	@SerializedName("field_features")
	private List<HpNgaSchemaFieldFeature> fieldFeatures;

	private boolean editable;

	private boolean required;

	/**
	 * "final" is a Java keyword, so the JSON key is mapped onto a field named isFinal.
	 */
	@SerializedName("final")
	private boolean isFinal;

	private String label;

	private String name;

	@SerializedName("field_type")
	private String fieldType;

	@SerializedName("entity_name")
	private String entityName;

	@SerializedName("min_value")
	private Long minValue;

	@SerializedName("max_value")
	private Long maxValue;

	@SerializedName("max_length")
	private Integer maxLength;

	private String sanitization;

	/**
	 * A wrapper type, so a missing JSON value stays null and can be told apart from an explicit
	 * false.
	 */
	private Boolean selectable;
	
	@SerializedName("access_level")
	private String accessLevel;

	public boolean isEditable() {
		return editable;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getFieldType() {
		return fieldType;
	}

	public String getEntityName() {
		return entityName;
	}

	@Nullable
	public Long getMinValue() {
		return minValue;
	}

	@Nullable
	public Long getMaxValue() {
		return maxValue;
	}

	@Nullable
	public Integer getMaxLength() {
		return maxLength;
	}

	public String getSanitization() {
		return sanitization;
	}

	public boolean isSelectable() {
		return selectable == null ? true : selectable;
	}
	
	public boolean isPublicAccessLevel() {
		// For example, "PUBLIC" and "" both count as public, while "private" does not.
		return Strings.isNullOrEmpty(accessLevel) || "public".equalsIgnoreCase(accessLevel);
	}

	public List<HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget> getTargets() {
		if (fieldTypeData != null) {
			return fieldTypeData.getTargets();
		}
		return ImmutableList.of(); // No fieldTypeData is present
	}

	public List<HpNgaSchemaFieldFeature> getFieldFeatures() {
		if (fieldFeatures != null) {
			// Returns the deserialized list itself, so changes made by callers reach this object.
			return fieldFeatures;
		}

		return ImmutableList.of();// No field features specified
	}

	public boolean isMultiValue() {
		if (fieldTypeData != null) {
			return fieldTypeData.isMultiValue();
		}

		return false; // the default value is false
	}

}
