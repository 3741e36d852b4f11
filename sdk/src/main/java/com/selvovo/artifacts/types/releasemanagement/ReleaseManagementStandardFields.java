package com.selvovo.artifacts.types.releasemanagement;

/**
 * Holder of the standard fields of release management artifacts, read by reflection like
 * {@code StandardFields}. No release management field is standardized yet.
 */
public final class ReleaseManagementStandardFields {

	/**
	 * No instances; the class only holds static fields.
	 */
	private ReleaseManagementStandardFields() {
	}
}
