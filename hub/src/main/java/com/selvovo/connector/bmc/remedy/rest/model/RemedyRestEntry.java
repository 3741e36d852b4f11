/*
 * Holds one record as a map of named attributes nested inside a values object, matching a JSON
 * shape with a "values" member. The setters create the values object and its map on first use. The
 * getters read from that map and throw NullPointerException if no values object exists yet.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestEntry {

	@SuppressWarnings("null")
	@Nullable
	private RemedyRestValues values;

	public void setAttribute(String key, @Nullable Object value) {
		if (values == null) {
			values = new RemedyRestValues();
		}

		checkNotNull(values).setAttribute(key, value);
	}

	public static class RemedyRestValues {

		@DynamicAttributes
		private @Nullable Map<String, Object> attributes;

		public Map<String, Object> getAttributes() {
			// Returns an empty immutable map when no attribute was ever set, so callers can read
			// it without a null check but cannot add entries through it.
			return firstNonNull(attributes, ImmutableMap.<String, Object> of());
		}

		public void setAttribute(String key, @Nullable Object value) {
			if (attributes == null) {
				attributes = new HashMap<String, Object>();
			}
			checkNotNull(attributes).put(key, value);
		}

	}

	@Nullable
	public RemedyRestValues getValues() {
		return values;
	}

	public Map<String, Object> getAttributes() {
		return checkNotNull(values).getAttributes();
	}

	public String getAttributeAsStringChecked(String key) {
		String errorMessage = MessageFormat.format("Field ''{0}'' was not expected to be null", key);
		return checkNotNull(getAttributeAsString(key), errorMessage);
	}

	public @Nullable String getAttributeAsString(String key) {
		// The cast throws ClassCastException if the attribute holds something other than a string,
		// such as a nested map.
		return (String) checkNotNull(values).getAttributes().get(key);
	}

	@SuppressWarnings("unchecked")
	public @Nullable Map<String, String> getAttributeAsMap(String key) {
		return (Map<String, String>) checkNotNull(values).getAttributes().get(key);
	}
}
