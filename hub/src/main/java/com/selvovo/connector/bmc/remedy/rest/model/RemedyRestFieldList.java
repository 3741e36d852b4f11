/*
 * Unwraps the field list JSON shape properties.values.properties into a map of fields.
 * getRestFields walks down the nesting and throws NullPointerException if either wrapper is
 * missing. It returns an empty map if only the innermost map is absent.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestFieldList {

	@Nullable
	private RemedyRestFieldListProperties properties;

	public Map<String, RemedyRestField> getRestFields() {
		return checkNotNull(properties).getRestFields();
	}

	static class RemedyRestFieldListProperties {
		@Nullable
		private RemedyRestFieldListPropertiesValues values;

		Map<String, RemedyRestField> getRestFields() {
			return checkNotNull(values).getRestFields();
		}
	}

	static class RemedyRestFieldListPropertiesValues {
		/**
		 * The JSON key "properties" appears at two levels, and this field maps the inner one.
		 */
		@SerializedName("properties")
		@Nullable
		private Map<String, RemedyRestField> fields;

		protected Map<String, RemedyRestField> getRestFields() {
			return firstNonNull(fields, ImmutableMap.<String, RemedyRestField> of());
		}
	}

}
