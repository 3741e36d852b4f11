/*
 * Describes one requirement field as read from metadata: its name, type, cardinality, numeric
 * bounds, allowed values and required and read-only flags. Getters convert the raw strings on
 * demand. Bounds are parsed to Double, and the type string is mapped to a field type constant. A
 * dotted name is split into a category part and an attribute part. The select checks combine
 * whether allowed values exist with whether the cardinality equals "many".
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.Ascii;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseRequirementMetadatum {
	private static final String CARDINALTY_MANY = "many";

	@Nullable
	private String cardinality;

	@Nullable
	private String maxValue;

	@Nullable
	private String minValue;

	private String name;

	@Nullable
	private Boolean required;
	
	@Nullable
	private Boolean readOnly;
	
	@Nullable
	private Boolean apiReadOnly;

	private String type;

	@Nullable
	private List<String> values;

	@Nullable
	public Double getMaxValue() {
		return convertToDouble(this.maxValue);
	}

	@Nullable
	public Double getMinValue() {
		return convertToDouble(this.minValue);
	}

	@Nullable
	public String getFieldName() {
		return this.name;
	}
	
	public boolean isCustomName() {
		if(this.name!=null){
			// A name counts as custom when it contains a dot, as in "Risk.Level".
			return this.name.contains(String.valueOf('.'));
		}else{
			return false;
		}
	}
	
	public boolean hasCategoryName() {
		// For "Risk.Level", both parts are non-empty, so the result is true; for ".Level", the
		// category part is empty, so the result is false.
		return !Strings.isNullOrEmpty(getCategoryName()) && !Strings.isNullOrEmpty(getAttributeName());
	}
	
	@Nullable
	public String getCategoryName(){
		// Splits on every dot and keeps the first piece; for "a.b.c", this gives "a",
		// getAttributeName gives "b", and "c" is not returned.
		return Iterables.toArray(Splitter.on('.').split(name), String.class)[0];
	}

	@Nullable
	public String getAttributeName() {
		return Iterables.toArray(Splitter.on('.').split(name), String.class)[1];
	}

	@Nullable
	public IRiseRequirementFieldType getType() {
		// Upper-cases ASCII letters before valueOf, so "longText" maps to LONGTEXT; a string
		// naming no constant makes valueOf throw IllegalArgumentException.
		return IRiseRequirementFieldType.valueOf(Ascii.toUpperCase(this.type));
	}

	@NonNull
	public Collection<String> getValues() {
		// Returns the stored list itself when present, otherwise an empty list, so the result is
		// never null.
		return MoreObjects.firstNonNull(this.values, Collections.<String> emptyList());
	}
	
	@Nullable
	public Boolean isReadOnly(){
		return this.readOnly;
	}
	
	@Nullable
	public Boolean isApiReadOnly(){
		return this.apiReadOnly;
	}

	@Nullable
	public Boolean isRequired() {
		return required;
	}

	public boolean isMultiSelect() {
		// With values ["High", "Low"], cardinality "many" makes the field multi-select and any
		// other cardinality makes it single-select; with no values, it is neither.
		return hasOptions() && isMultiValue();
	}

	public boolean isSingleSelect() {
		return hasOptions() && !isMultiValue();
	}

	private boolean hasOptions() {
		return this.values != null && !this.values.isEmpty();
	}

	public boolean isMultiValue() {
		// Objects.equal accepts null, so a missing cardinality counts as single-valued; the
		// comparison is case-sensitive.
		return Objects.equal(CARDINALTY_MANY, this.cardinality);
	}

	private Double convertToDouble(String value) {
		// A null or empty string gives null, "2.5" gives 2.5, and any other non-numeric text makes
		// parseDouble throw NumberFormatException.
		return Strings.isNullOrEmpty(value) ? null : Double.parseDouble(value);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("cardinality", this.cardinality)
				.add("maxValue", this.maxValue)
				.add("minValue", this.minValue)
				.add("name", this.name)
				.add("required", this.required)
				.add("readOnly", this.readOnly)
				.add("apiReadOnly", this.apiReadOnly)
				.add("type", this.type)
				.add("values", this.values)
				.toString();
	}
}
