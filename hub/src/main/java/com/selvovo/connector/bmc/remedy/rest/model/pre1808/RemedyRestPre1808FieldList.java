/*
 * Serves as the Gson target for the pre-1808 field-list response, whose field models sit three
 * levels deep under properties, then values, then properties. getRestFields walks down these
 * levels. A missing outer or middle level throws NullPointerException through checkNotNull, while
 * a missing innermost map gives an empty map.
 */
package com.selvovo.connector.bmc.remedy.rest.model.pre1808;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPre1808FieldList {

	static class RemedyRestFieldListPropertiesValues {

		/**
		 * The inner JSON "properties" object maps each property name to its field model.
		 */
		@SerializedName("properties")
		private @Nullable Map<String, RemedyRestPre1808FieldModel> fields;

		protected Map<String, RemedyRestPre1808FieldModel> getRestFields() {
			return MoreObjects.firstNonNull(this.fields, ImmutableMap.of());
		}
	}

	static class RemedyRestFieldListProperties {

		private @Nullable RemedyRestFieldListPropertiesValues values;

		Map<String, RemedyRestPre1808FieldModel> getRestFields() {
			// Throws if the response had no "values" object.
			return checkNotNull(this.values).getRestFields();
		}

	}

	private @Nullable RemedyRestFieldListProperties properties;

	public Map<String, RemedyRestPre1808FieldModel> getRestFields() {
		return checkNotNull(this.properties).getRestFields();
	}
}
