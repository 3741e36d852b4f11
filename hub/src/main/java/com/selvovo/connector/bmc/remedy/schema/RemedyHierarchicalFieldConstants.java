/*
 * Defines string values naming kinds of hierarchical field, each with a check that compares a
 * given value against it.
 */
package com.selvovo.connector.bmc.remedy.schema;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyHierarchicalFieldConstants {
	public final static String VENDOR_COMPANY = "vendor-company";
	public final static String COMPANY = "company";
	public final static String SUPPORT_GROUP = "support-group";
	public final static String SUPPORT_ORGANIZATION = "support-organization";
	
	/**
	 * Calling equals on the constant, not the argument, means a null property returns false rather
	 * than throwing; the three other checks behave alike.
	 */
	public static boolean isSupportOrganization(@Nullable String property) {
		return SUPPORT_ORGANIZATION.equals(property);
	}
	
	public static boolean isSupportGroup(@Nullable String property) {
		return SUPPORT_GROUP.equals(property);
	}
	
	public static boolean isVendorCompany(@Nullable String property) {
		return VENDOR_COMPANY.equals(property);
	}
	
	public static boolean isCompany(@Nullable String property) {
		return COMPANY.equals(property);
	}
	
	private RemedyHierarchicalFieldConstants() {
		// constants
	}
}
