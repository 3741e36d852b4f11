/*
 * Four script kinds, each carrying a fixed display label that getLabel returns. checkNotNull
 * guards each label when the enum is initialized.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

public enum RestScriptType {

	VALUE_TRANSFORMATION("Custom Data Transformation"), ARTIFACT_STATE_TRANSITION("State Transition"), PAYLOAD_TRANSFORMATION(
			"Payload Transformation"), PERSON_MAPPING("Person Reconciliation");

	private final String label;

	private RestScriptType(String label) {
		this.label = checkNotNull(label);
	}

	public String getLabel() {
		return label;
	}
}
