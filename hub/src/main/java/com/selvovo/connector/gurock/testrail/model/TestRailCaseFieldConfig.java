/*
 * Gson model of one case field configuration, pairing a context that says which projects it
 * applies to with the options used there.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailCaseFieldConfig {

	@SerializedName("context")
	private TestRailCaseFieldContext context;

	@SerializedName("options")
	private TestRailCaseFieldOptions options;

	@Nullable
	public TestRailCaseFieldContext getContext() {
		return context;
	}

	@Nullable
	public TestRailCaseFieldOptions getOptions() {
		return options;
	}

	public boolean matchesProjectId(String projectId) {
		// Global configurations match any project id; otherwise the id must appear in the
		// context's project list.
		return this.context.isGlobal() || this.context.containsProjectId(projectId);
	}
}
