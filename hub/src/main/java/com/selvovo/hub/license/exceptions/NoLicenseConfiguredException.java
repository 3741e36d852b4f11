/*
 * Unchecked exception for when no license is configured, with one fixed message and no cause.
 */
package com.selvovo.hub.license.exceptions;

public class NoLicenseConfiguredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoLicenseConfiguredException() {
		super("No license has been configured.");
	}
}
