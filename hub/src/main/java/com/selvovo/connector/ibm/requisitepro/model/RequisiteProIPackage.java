/*
 * Common read view of a package: its name and numeric key.
 */
package com.selvovo.connector.ibm.requisitepro.model;

public interface RequisiteProIPackage {

	public abstract String getName();

	public abstract long getKey();

}
