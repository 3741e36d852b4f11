/*
 * Collects an optional artifact-type condition and an optional last-edited date condition, then
 * joins them into one filter string for the Blueprint artifact list request.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.base.Strings;

public class BlueprintFilterBuilder {

	private String artifactType = "";
	private String greaterThanDate = "";

	public BlueprintFilterBuilder artifactTypeEquals(String type) {
		artifactType = type;
		return this;
	}

	public BlueprintFilterBuilder lastEditedOnGreaterThan(String date) {
		greaterThanDate = date;
		return this;
	}

	/**
	 * Clauses appear in a fixed order, type first, and each ends with ';'. For example, type
	 * "Requirement" alone gives filter={artifact-type eq 'Requirement';}.
	 */
	public String build() {
		StringBuilder innerBuilder = new StringBuilder();
		if (!Strings.isNullOrEmpty(artifactType)) {
			innerBuilder.append("artifact-type eq '");
			innerBuilder.append(artifactType);
			innerBuilder.append("';");
		}
		if (!Strings.isNullOrEmpty(greaterThanDate)) {
			innerBuilder.append("property-'Last Edited On' gt ('");
			innerBuilder.append(greaterThanDate);
			innerBuilder.append("');");
		}
		
		String inner = innerBuilder.toString();
		// Null is handled like the default empty string, so leaving both conditions unset fails
		// here.
		if (Strings.isNullOrEmpty(inner)) {
			throw new IllegalStateException("Must set a property before calling build()");
		}
		return "filter={" + inner + "}";
	}
}
