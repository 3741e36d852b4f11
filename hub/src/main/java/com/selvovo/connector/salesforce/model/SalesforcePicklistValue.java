/*
 * One picklist entry: its stored value, its display label and an optional validFor string. It
 * converts to a value-with-label pair that keeps the value and the label in that order.
 */
package com.selvovo.connector.salesforce.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class SalesforcePicklistValue implements ValueWithLabels.ToValueWithLabel {
	private String value;
	private String label;
	/**
	 * May be null.
	 */
	@Nullable
	private String validFor;

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Nullable
	public String getValidFor() {
		return validFor;
	}

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(value, label);
	}
}
