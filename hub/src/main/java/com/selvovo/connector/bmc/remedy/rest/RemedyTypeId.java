/*
 * Lookup tables that map a Remedy artifact type, given by its id string, to the form field ids and
 * the id field names used when searching, creating and handling work-info records. Each getter
 * switches on the exact, case-sensitive type id: Work Order, Problem, Change, Incident or Task.
 * Any other id throws ConnectorException. The search and base-form getters add a special case for
 * tasks on top of the plain mappings.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.text.MessageFormat;

public class RemedyTypeId {

	// Base form IDs
	public static final String CHANGE_ID = "1000000182";
	public static final String WORK_ORDER_ID = "1000000182";
	public static final String PROBLEM_ID = "1000000232";
	public static final String INCIDENT_ID = "1000000161";
	public static final String TASK_ID = "10006803";

	/**
	 * Returned instead of TASK_ID by getBaseFormFieldIdForType for tasks.
	 */
	public static final String TASK_BASE_ID = "1";

	// Base form ID field names
	public static final String CHANGE_ID_NAME = "Infrastructure Change ID";
	/**
	 * Differs from CHANGE_ID_NAME only in the case of the final d; the creation mapping uses this
	 * spelling.
	 */
	public static final String CHANGE_CREATE_ID_NAME = "Infrastructure Change Id";

	public static final String WORK_ORDER_ID_NAME = "Work Order ID";
	public static final String WORK_ORDER_CREATE_ID_NAME = "WorkOrder_ID";
	public static final String WORK_ORDER_WORKINFO_ID_NAME = "WorkOrder_EntryID";

	public static final String PROBLEM_ID_NAME = "Problem Investigation ID";
	public static final String INCIDENT_ID_NAME = "Incident Number";

	public static final String TASK_ID_NAME = "TaskID";
	public static final String TASK_WORKINFO_ID_NAME = "TaskOrTaskGroupID";
	public static final String TASK_CREATE_ID_NAME = "Task ID";
	
	public static final String REQUEST_ID = "Request ID01";

	public static String getSearchIdFieldNameForType(ValueWithLabel typeWithLabel) {
		// Task search uses the creation id field name
		if (RemedyArtifactType.isTask(typeWithLabel)) {
			return getCreationIdFieldNameForType(typeWithLabel);
		} else {
			// Every other type uses the plain mapping: Work Order gives Work Order ID, while Task
			// gives Task ID instead of TaskID.
			return getIdFieldNameForType(typeWithLabel);
		}
	}

	public static String getBaseFormFieldIdForType(ValueWithLabel typeWithLabel) {
		if (RemedyArtifactType.isTask(typeWithLabel)) {
			return TASK_BASE_ID;
		} else {
			return getFieldIdForType(typeWithLabel);
		}
	}

	public static String getFieldIdForType(ValueWithLabel typeWithLabel) {
		// Switching on a null id throws NullPointerException before any case is tried.
		switch (typeWithLabel.getId()) {
		case "Work Order":
			return WORK_ORDER_ID;
		case "Problem":
			return PROBLEM_ID;
		case "Change":
			return CHANGE_ID;
		case "Incident":
			return INCIDENT_ID;
		case "Task":
			return TASK_ID;
		default:
			// Type ids outside the five cases end here, including one that differs only in letter
			// case.
			throw new ConnectorException(MessageFormat.format("Unable to determine the id for artifact type: {0}",
					typeWithLabel.getId()));
		}
	}

	public static String getIdFieldNameForType(ValueWithLabel typeWithLabel) {
		switch (typeWithLabel.getId()) {
		case "Work Order":
			return WORK_ORDER_ID_NAME;
		case "Problem":
			return PROBLEM_ID_NAME;
		case "Change":
			return CHANGE_ID_NAME;
		case "Incident":
			return INCIDENT_ID_NAME;
		case "Task":
			return TASK_ID_NAME;
		default:
			throw new ConnectorException(MessageFormat.format("Unable to determine the id field name for artifact type: {0}",
					typeWithLabel.getId()));
		}
	}

	/**
	 * Differs from getIdFieldNameForType only for Work Order (WorkOrder_ID), Change
	 * (Infrastructure Change Id) and Task (Task ID).
	 */
	public static String getCreationIdFieldNameForType(ValueWithLabel typeWithLabel) {
		switch (typeWithLabel.getId()) {
		case "Work Order":
			return WORK_ORDER_CREATE_ID_NAME;
		case "Problem":
			return PROBLEM_ID_NAME;
		case "Change":
			return CHANGE_CREATE_ID_NAME;
		case "Incident":
			return INCIDENT_ID_NAME;
		case "Task":
			return TASK_CREATE_ID_NAME;
		default:
			throw new ConnectorException(MessageFormat.format("Unable to determine the id field name for artifact type: {0}",
					typeWithLabel.getId()));
		}
	}

	/**
	 * Differs from getIdFieldNameForType only for Work Order (WorkOrder_EntryID) and Task
	 * (TaskOrTaskGroupID).
	 */
	public static String getWorkInfoIdFieldNameForType(ValueWithLabel typeWithLabel) {
		switch (typeWithLabel.getId()) {
		case "Work Order":
			return WORK_ORDER_WORKINFO_ID_NAME;
		case "Problem":
			return PROBLEM_ID_NAME;
		case "Change":
			return CHANGE_ID_NAME;
		case "Incident":
			return INCIDENT_ID_NAME;
		case "Task":
			return TASK_WORKINFO_ID_NAME;
		default:
			throw new ConnectorException(MessageFormat.format("Unable to determine the id field name for artifact type: {0}",
					typeWithLabel.getId()));
		}
	}

}
