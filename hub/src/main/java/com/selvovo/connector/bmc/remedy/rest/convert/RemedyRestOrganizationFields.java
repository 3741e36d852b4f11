/*
 * Collects the database names that Remedy uses for organization fields across artifact types, and
 * lets callers test whether a name is one of them. The test is an exact, case-sensitive match
 * against one immutable list.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RemedyRestOrganizationFields {

	public static final String ASSIGNED_SUPPORT_ORGANIZATION = "Assigned Support Organization";
	public static final String ASSIGNEE_ORGANIZATION_TASK = "Assignee Organization";
	public static final String OWNER_ORGANIZATION = "Owner Support Organization";
	public static final String PROBLEM_ORGANIZATION = "Support Organization Pblm Mgr";
	public static final String REQUESTOR_ORGANIZATION = "Support Organization Requestor";
	public static final String SUPPORT_ORGANIZATION_CREATE = "Manager Support Organization";
	public static final String SUPPORT_ORGANIZATION = "Support Organization";
	public static final String SUPPORT_ORGANIZATION2 = "Support Organization2";
	public static final String SUPPORT_ORGANIZATION_SHORT = "ASORG";
	public static final String VENDOR_ORGANIZATION = "Vendor Organization";
	

	/**
	 * Example: "ASORG" and "Owner Support Organization" return true, but "asorg" returns false,
	 * because matching uses String.equals.
	 */
	public static boolean isOrganizationField(String databaseName) {
		return ORGANIZATION_FIELDS.contains(databaseName);
	}

	/**
	 * Declared below the method, which is fine because static initialisation finishes before any
	 * call to isOrganizationField can read it.
	 */
	private static final List<String> ORGANIZATION_FIELDS = ImmutableList.of(
			SUPPORT_ORGANIZATION_SHORT, OWNER_ORGANIZATION,
			ASSIGNED_SUPPORT_ORGANIZATION, VENDOR_ORGANIZATION, PROBLEM_ORGANIZATION, REQUESTOR_ORGANIZATION,
			ASSIGNEE_ORGANIZATION_TASK, SUPPORT_ORGANIZATION, SUPPORT_ORGANIZATION_CREATE, SUPPORT_ORGANIZATION2);

}
