package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of URI fields.
 */
public final class UriFieldConstraints {

	/**
	 * Only URIs of the given schemes are accepted.
	 */
	public static final FieldConstraint<UriAcceptedSchemes> SCHEMES = FieldConstraint.create("uri.schemes");

	/**
	 * Not instantiable; SCHEMES is configured by a UriAcceptedSchemes set.
	 */
	private UriFieldConstraints() {
		// constants only
	}
}
