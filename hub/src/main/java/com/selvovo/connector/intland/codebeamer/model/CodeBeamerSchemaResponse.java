/*
 * Models a field or type schema: a title plus a map marked DynamicAttributes. Property definitions
 * are read from its properties entry when that entry is a map; otherwise the map itself is treated
 * as the property definitions. CodeBeamerListOptionsExtractor reads them through the protected
 * method.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerSchemaResponse {

	@SerializedName("title")
	private String title;

	@DynamicAttributes
	private Map<String, Object> dynamicAttributes;

	@Nullable
	public String getTitle() {
		return title;
	}

	/**
	 * Returns an immutable empty map when nothing was read; otherwise it delegates.
	 */
	@NonNull
	public Map<String, Object> getAvailableProperties() {
		return dynamicAttributes == null ? ImmutableMap.<String, Object> of() : getAvailablePropertiesFromDynamicAttributes();
	}

	/**
	 * Returns the stored map itself, not a copy, so callers share it. Example:
	 * {"properties":{"a":{}}} yields {"a":{}}, while {"type":"array"} with no properties map
	 * yields the whole map, so a single field's schema is read directly.
	 */
	protected Map<String, Object> getAvailablePropertiesFromDynamicAttributes() {
		if (dynamicAttributes != null) {
			Object object = dynamicAttributes.get("properties");
			if (object instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				return map;
			} else {
				return dynamicAttributes;
			}
		} else {
			return ImmutableMap.<String, Object> of();
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("title", title)
				.add("availableProperties", dynamicAttributes)
				.toString();
	}

}
