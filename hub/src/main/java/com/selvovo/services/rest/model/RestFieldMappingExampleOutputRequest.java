/*
 * Immutable request that carries a field mapping and a flag that selects whether the inverse
 * transformation is run instead of the forward one when an example output is produced.
 */
package com.selvovo.services.rest.model;

public class RestFieldMappingExampleOutputRequest {
	private final RestFieldMapping fieldMapping;
	private final boolean executeInverseTransformation;

	public RestFieldMappingExampleOutputRequest(RestFieldMapping fieldMapping, boolean executeInverseTransformation) {
		this.fieldMapping = fieldMapping;
		this.executeInverseTransformation = executeInverseTransformation;
	}

	public RestFieldMapping getFieldMapping() {
		return fieldMapping;
	}

	public boolean isExecuteInverseTransformation() {
		return executeInverseTransformation;
	}

}
