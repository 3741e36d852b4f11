/*
 * Fixed states of a test execution. Each gives an option with a lower-case id and a capitalized
 * label.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

public enum UiPathTestExecutionStatus implements ValueWithLabels.ToValueWithLabel {

	PENDING("Pending", "pending"),
	RUNNING("Running", "running"),
	CANCELLING("Cancelling", "cancelling"),
	FINISHED("Finished", "finished"),
	CANCELLED("Cancelled", "cancelled");

	private final String id;
	private final String label;

	/**
	 * The label comes first and the id second, e.g. CANCELLING gets label Cancelling and id
	 * cancelling.
	 */
	UiPathTestExecutionStatus(String label, String id) {
		this.label = label;
		this.id = id;
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, label);
	}
}
