/*
 * Gson model of a TestRail custom case field: its type, system name, label and per-project
 * configurations; getConfigForProjectId walks the configurations and picks one that is global or
 * lists the given project.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailCaseField {

	@SerializedName("type_id")
	private String typeId;

	@SerializedName("system_name")
	private String systemName;

	@SerializedName("label")
	private String label;

	@SerializedName("configs")
	public TestRailCaseFieldConfig[] configs;

	public String getTypeId() {
		return typeId;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getLabel() {
		return label;
	}

	public List<TestRailCaseFieldConfig> getConfigs() {
		// A missing configs array yields an empty list, so callers can loop without a null check;
		// Arrays.asList wraps the array rather than copying it.
		return configs == null ? Collections.<TestRailCaseFieldConfig> emptyList() : Arrays.asList(configs);
	}

	@Nullable
	public TestRailCaseFieldConfig getConfigForProjectId(String projectId) {
		// Returns the first match in array order, so a global configuration listed before a
		// project-specific one wins; null when none match.
		for (TestRailCaseFieldConfig config : getConfigs()) {
			if (config.matchesProjectId(projectId)) {
				return config;
			}
		}
		return null;
	}
}
