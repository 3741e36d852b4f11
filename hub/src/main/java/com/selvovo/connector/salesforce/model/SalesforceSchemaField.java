/*
 * Describe metadata for one field of an object: type, sizes, picklist values, reference targets
 * and the create and update flags. Most getters return the raw parsed value, which is zero, false
 * or null when absent. The compound field name and the picklist values get defaults instead.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceSchemaField {
	private boolean autoNumber;
	@Nullable
	private String extraTypeInfo;
	private String label;
	private int length;
	private String name;
	private String compoundFieldName;
	private boolean nameField;
	private boolean nillable;
	@Nullable
	private List<SalesforcePicklistValue> picklistValues;
	private int digits;
	private int precision;
	private int scale;
	private String type;
	@Nullable
	private String controllerName;
	private List<String> referenceTo;

	private boolean createable;
	private boolean updateable;
	private boolean defaultedOnCreate;

	public boolean isAutoNumber() {
		return autoNumber;
	}

	public boolean isDefaultedOnCreate() {
		return defaultedOnCreate;
	}

	public String getLabel() {
		return label;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns an empty string, not null, when no compound field name was given.
	 */
	public String getCompoundFieldName() {
		return Strings.nullToEmpty(compoundFieldName);
	}

	public boolean isNameField() {
		return nameField;
	}

	public boolean isNillable() {
		return nillable;
	}

	public List<SalesforcePicklistValue> getPicklistValues() {
		// Wraps the list read-only so callers cannot alter the parsed values; null becomes an
		// empty list.
		return picklistValues == null ? Collections.emptyList() : Collections.unmodifiableList(picklistValues);
	}

	public int getDigits() {
		return digits;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Boxes the int, so the result is never null and reads 0 when scale was absent.
	 */
	public Integer getScale() {
		return scale;
	}

	public String getType() {
		return type;
	}

	@Nullable
	public String getControllerName() {
		return controllerName;
	}

	/**
	 * Unlike the picklist values, this has no empty default: it is null when the describe omits
	 * referenceTo, and the list is returned as stored.
	 */
	public List<String> getReferenceTo() {
		return referenceTo;
	}

	public boolean isCreateable() {
		return createable;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	@Nullable
	public String getExtraTypeInfo() {
		return extraTypeInfo;
	}

	@Override
	public String toString() {
		// A null extraTypeInfo, or any other null value, is left out of the text.
		return MoreObjects.toStringHelper(SalesforceSchemaField.class).add("name", getName()).add("label", getLabel())
				.add("type", getType()).add("extraTypeInfo", getExtraTypeInfo()).omitNullValues().toString();
	}
}
