package com.selvovo.connector.serena.dimensionsrm.convert;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A user as read from the service, converted to a person by SdrmPersonConverter.
 */
public interface SdrmPerson {
	/**
	 * Any of these may be null, so callers check each one before use.
	 */
	@Nullable
	String getUsername();

	@Nullable
	String getFirstName();

	@Nullable
	String getLastName();

	@Nullable
	String getEmail();
}
