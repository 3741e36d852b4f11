/*
 * Holds an id and a message, both final and set only at construction; create builds an instance
 * from outside the package, since the constructor is package-private.
 */
package com.selvovo.internal.services.rest;

public class RestLicensedValueTransformation {

	private final String id;
	private final String message;

	RestLicensedValueTransformation(String id, String message) {
		this.id = id;
		this.message = message;
	}

	public static RestLicensedValueTransformation create(String id, String message) {
		return new RestLicensedValueTransformation(id, message);
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
}
