/*
 * Gson model of the scope of a case field configuration: a global flag plus the project ids it is
 * limited to.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestRailCaseFieldContext {

	@SerializedName("is_global")
	private Boolean isGlobal;

	@SerializedName("project_ids")
	private String[] projectIds;

	public Boolean isGlobal() {
		return isGlobal;
	}

	public List<String> getProjectIds() {
		// Absent project_ids gives an empty list, so containsProjectId is then false for every id.
		return projectIds == null ? Collections.<String> emptyList() : Arrays.asList(projectIds);
	}

	public boolean containsProjectId(String projectId) {
		// Plain string equality, so "3" matches "3" but not " 3" or "03".
		return getProjectIds().contains(projectId);
	}

}
