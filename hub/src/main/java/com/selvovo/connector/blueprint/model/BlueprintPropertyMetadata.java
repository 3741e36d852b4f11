/*
 * Gson-mapped definition of one property type: flags for required, read-only, multiple, custom,
 * validated, multi-line and rich-text values, plus limits, decimal places and allowed values. The
 * booleans and decimalPlaces are primitives, so a missing JSON key reads as false or 0.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintPropertyMetadata extends BlueprintNamedObject {

	@SerializedName("AllowMultiple")
	private boolean allowMultiple;
	@SerializedName("IsCustomValueAllowed")
	private boolean customValueAllowed;
	@SerializedName("IsMultiLine")
	private boolean multiLine;
	@SerializedName("IsReadOnly")
	private boolean readOnly;
	@SerializedName("IsRequired")
	private boolean required;
	@SerializedName("IsValidated")
	private boolean validated;
	@SerializedName("IsRichText")
	private boolean richText;

	/**
	 * Limits stay as the strings sent; nothing here parses or compares them.
	 */
	@SerializedName("MaxValue")
	private String maxValue;
	@SerializedName("MinValue")
	private String minValue;
	@SerializedName("DecimalPlaces")
	private int decimalPlaces;
	@SerializedName("BasePropertyType")
	private String type;
	@SerializedName("ValidValues")
	private List<String> validValues;

	public boolean allowMultiple() {
		return allowMultiple;
	}

	public boolean isCustomValueAllowed() {
		return customValueAllowed;
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isValidated() {
		return validated;
	}

	@Nullable
	public String getMaxValue() {
		return maxValue;
	}

	@Nullable
	public String getMinValue() {
		return minValue;
	}

	public boolean isRichText() {
		return richText;
	}

	@Nullable
	public String getType() {
		return type;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	/**
	 * Passing the values through a HashSet drops duplicates but also the server's order, so
	 * ["b","a","b"] comes back as two entries in no fixed order.
	 */
	@NonNull
	public List<String> getValidValues() {
		return validValues == null ? ImmutableList.<String> of() : ImmutableList.copyOf(new HashSet<String>(
						validValues));
	}

}
