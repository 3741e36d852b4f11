/*
 * Builds the request body that links two tasks, of the form
 * {"parameters":{"StartId":…,"EndId":…,"DependencyType":"1","__metadata":{}}}.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ProjectServerTaskLinkRequest extends ODataRequest<Map<String, Object>> {

	private final static String DEPENDENCY_TYPE = "1";
	/**
	 * An empty map, so "__metadata" is serialised as {}.
	 */
	private final static ImmutableMap<String, Object> META_DATA = ImmutableMap.of();

	private ProjectServerTaskLinkRequest(String startTaskId, String endTaskId, String dependancyType,
			Map<String, Object> metaData) {
		// ImmutableMap.of rejects null values, so both task ids must be non-null.
		this.setParameters(
				ImmutableMap.of("StartId", startTaskId, "EndId", endTaskId, "DependencyType", dependancyType,
						"__metadata", metaData));
	}

	/**
	 * The predecessor becomes StartId and the task becomes EndId; every link uses the same
	 * dependency type.
	 */
	public static ProjectServerTaskLinkRequest create(String predecessorId, String taskId) {
		return new ProjectServerTaskLinkRequest(predecessorId, taskId, DEPENDENCY_TYPE, META_DATA);
	}

}
