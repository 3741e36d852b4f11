/*
 * Secret string built either directly or from a loosely typed payload, using the superclass's
 * empty flag and value.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.services.rest.model.api.RestApiSecretString;

import java.util.Map;

/**
 * A subclass of RestApiSecretString with a factory method for building instances from an object payload.
 */
public class RestSecretString extends RestApiSecretString {
	/**
	 * An existing instance is returned unchanged. Otherwise the payload must be a Map: a non-null
	 * "value" entry wins, and only when it is absent is "isEmpty" read.
	 */
	public static RestSecretString fromPayload(Object payload) {
		if (payload instanceof RestSecretString) {
			return (RestSecretString) payload;
		}

		// A null or non-Map payload throws an IllegalArgumentException with this message.
		checkArgument(payload instanceof Map, "Expecting an object payload representing a RestSecretString");
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) payload;
		String value = (String) map.get("value");
		if (value != null) {
			return new RestSecretString(value);
		}
		// If "isEmpty" is missing, unboxing null throws a NullPointerException. A non-Boolean
		// value throws a ClassCastException.
		boolean isEmpty = (Boolean) map.get("isEmpty");
		return new RestSecretString(isEmpty);
	}

	public RestSecretString(boolean isEmpty) {
		super(isEmpty, null);
	}

	public RestSecretString(String value) {
		super(false, checkNotNull(value));
	}

}
