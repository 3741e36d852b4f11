/*
 * Holds the Remedy database names of support group fields and their matching ID fields, and tells
 * whether a name is a support group name field. Only the name fields are listed for the test, so
 * an ID companion is never reported as a group field.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestSupportGroupFields {

	public static final String ASSIGNED_GROUP = "Assigned Group";
	public static final String ASSIGNED_GROUP_ID = "Assigned Group ID";
	public static final String ASSIGNEE_GROUP_TASK = "Assignee Group";
	public static final String ASSIGNEE_GROUP_TASK_ID = "Assignee Group ID";
	public static final String PROBLEM_GROUP = "Assigned Group Pblm Mgr";
	public static final String PROBLEM_GROUP_ID = "Support Group ID Pbm Mgr";
	public static final String ASSIGNEE_SUPPORT_GROUP_NAME = "ASGRP";
	public static final String ASSIGNEE_SUPPORT_GROUP_NAME_ID = "ASGRPID";
	public static final String OWNER_GROUP = "Owner Group";
	public static final String OWNER_GROUP_ID = "Owner Group ID";
	public static final String SUPPORT_GROUP_NAME = "Support Group Name";
	public static final String SUPPORT_GROUP_NAME_2 = "Support Group Name2";
	public static final String REQUESTOR_GROUP = "Support Group Name Requester";
	public static final String VENDOR_GROUP = "Vendor Group";
	public static final String VENDOR_GROUP_ID = "Vendor Group ID";

	/**
	 * Example: "Owner Group" is listed, but "Owner Group ID" is not, so isSupportGroupField
	 * returns true for the first and false for the second.
	 */
	private static final List<String> SUPPORT_GROUP_FIELDS = ImmutableList.of(
			ASSIGNEE_SUPPORT_GROUP_NAME, OWNER_GROUP, ASSIGNED_GROUP, VENDOR_GROUP, PROBLEM_GROUP,
			REQUESTOR_GROUP, ASSIGNEE_GROUP_TASK, SUPPORT_GROUP_NAME, SUPPORT_GROUP_NAME,
			SUPPORT_GROUP_NAME_2);

	public static boolean isSupportGroupField(@Nullable String databaseName) {
		// A null name returns false before the list is searched.
		return (databaseName != null) && SUPPORT_GROUP_FIELDS.contains(databaseName);
	}

}
