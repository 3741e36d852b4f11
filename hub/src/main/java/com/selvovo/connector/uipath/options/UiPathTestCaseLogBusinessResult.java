/*
 * Fixed business results of a test case log. Each result gives an option whose id is the
 * lower-case word and whose label is the capitalized one.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

public enum UiPathTestCaseLogBusinessResult implements ValueWithLabels.ToValueWithLabel {

	NONE("None", "none"),
	PASSED("Passed", "passed"),
	FAILED("Failed", "failed");

	private final String id;
	private final String label;

	/**
	 * The label comes first and the id second, the reverse of the field order.
	 */
	UiPathTestCaseLogBusinessResult(String label, String id) {
		this.label = label;
		this.id = id;
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, label);
	}
}
