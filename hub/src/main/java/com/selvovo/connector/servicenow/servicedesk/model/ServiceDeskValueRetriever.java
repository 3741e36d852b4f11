/*
 * Turns a loosely typed JSON field, held as a plain string or as a map carrying a value entry,
 * into a string; the model getters call the default-value variant with their own fallback.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.Strings;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class that serves to retrieve the value from an object, which may be
 * a string or a map holding a "value" entry.
 */
class ServiceDeskValueRetriever {

	static @Nullable
	String retrieveValueFromObject(
			@Nullable Object objectToRetrieveValueFrom) {
		String returnValue;
		if (objectToRetrieveValueFrom == null) {
			returnValue = null;
		} else if (objectToRetrieveValueFrom instanceof String) {
			// Unlike the default-value variant, an empty string is returned as it is here rather
			// than replaced.
			returnValue = (String) objectToRetrieveValueFrom;
		} else if (objectToRetrieveValueFrom instanceof Map<?, ?>) {
			returnValue = retrieveValueFromMap((Map<?, ?>) objectToRetrieveValueFrom, null);
		} else {
			returnValue = null;
		}

		return returnValue;
	}

	static @Nullable
	String retrieveValueFromObjectWithDefaultValue(
			@Nullable Object objectToRetrieveValueFrom,
			@Nullable String defaultReturnValue) {

		String returnValue;
		if (objectToRetrieveValueFrom == null) {
			returnValue = defaultReturnValue;
		} else if (objectToRetrieveValueFrom instanceof String) {
			String stringValue = (String) objectToRetrieveValueFrom;
			// An empty string counts as missing, so with a null default both "" and null give
			// null.
			if (Strings.isNullOrEmpty(stringValue)) {
				returnValue = defaultReturnValue;
			} else {
				returnValue = stringValue;
			}
		} else if (objectToRetrieveValueFrom instanceof Map<?, ?>) {
			returnValue = retrieveValueFromMap((Map<?, ?>) objectToRetrieveValueFrom, defaultReturnValue);
		} else {
			returnValue = defaultReturnValue;
		}

		return returnValue;
	}

	private static @Nullable
	String retrieveValueFromMap(@Nullable Map<?, ?> map,
			@Nullable String defaultReturnValue) {
		if (map == null) {
			return null;
		}

		// Only the value entry is read and any other entry is ignored. A non-string value is
		// converted with toString, so {value=42} yields "42".
		Object valueObject = map.get("value");
		String returnValue;
		if (valueObject != null) {
			returnValue = valueObject.toString();
		} else {
			returnValue = defaultReturnValue;
		}

		return returnValue;
	}

	private ServiceDeskValueRetriever() {
		// class has static methods only
	}
}
