/*
 * List view entry that converts into a value-with-label pair, with the id as the value and the
 * label as the label.
 */
package com.selvovo.connector.salesforce.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class SalesforceView implements ValueWithLabels.ToValueWithLabel {
	private String id;
	private String label;

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, label);
	}
}
