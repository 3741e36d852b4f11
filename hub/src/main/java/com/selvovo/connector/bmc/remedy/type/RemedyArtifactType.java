/*
 * Names the Remedy artifact type ids and tests a ValueWithLabel against them by exact,
 * case-sensitive comparison of its id.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.types.ValueWithLabel;

public class RemedyArtifactType {

	/**
	 * These strings are compared with the id of a ValueWithLabel, not its label.
	 */
	public static final String CHANGE = "Change";
	public static final String INCIDENT = "Incident";
	public static final String PROBLEM = "Problem";
	public static final String WORK_ORDER = "Work Order";
	public static final String TASK = "Task";
	public static final String TASK_WORKINFO = "Task WorkInfo";

	public static boolean isChange(ValueWithLabel type) {
		return type.getId().equals(CHANGE);
	}

	public static boolean isIncident(ValueWithLabel type) {
		return type.getId().equals(INCIDENT);
	}

	public static boolean isProblem(ValueWithLabel type) {
		return type.getId().equals(PROBLEM);
	}

	public static boolean isWorkOrder(ValueWithLabel type) {
		return type.getId().equals(WORK_ORDER);
	}

	public static boolean isTask(ValueWithLabel type) {
		return type.getId().equals(TASK);
	}

	/**
	 * Return true if the type is only a wrapper around a REST-only entity.
	 */
	public static boolean isRestOnlyType(ValueWithLabel type) {
		return isTask(type);
	}

}
