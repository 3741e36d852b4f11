/*
 * Holds the String field template, labelled "ID", for a logical test step's identifier.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.schema.FieldTemplate;

public class LogicalTestStepFields {

	private LogicalTestStepFields() {
	}

	public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("logical-test-step-id", "ID");
}
