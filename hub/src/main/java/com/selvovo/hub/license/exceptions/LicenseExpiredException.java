/*
 * Unchecked exception for an expired license; it always carries the same fixed message and no
 * cause.
 */
package com.selvovo.hub.license.exceptions;

/**
 * Indicates that license is expired
 */
public class LicenseExpiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LicenseExpiredException() {
		super("The license is expired.");
	}
}
