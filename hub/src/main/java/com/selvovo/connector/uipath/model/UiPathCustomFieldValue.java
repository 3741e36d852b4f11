/*
 * Holds one custom field's name, value and id; toValueWithLabel wraps the value as a
 * ValueWithLabel, or returns null when no value is set. name and value are protected so a subclass
 * can fill them.
 */
package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.types.ValueWithLabel;

public class UiPathCustomFieldValue {
	protected String name;
	protected String value;
	private String id;

	public String getFieldName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getId() {
		return id;
	}

	public ValueWithLabel toValueWithLabel() {
		return value != null ? ValueWithLabel.create(value) : null;
	}
}
