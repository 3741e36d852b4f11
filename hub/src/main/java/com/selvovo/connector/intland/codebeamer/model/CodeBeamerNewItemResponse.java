/*
 * Models the response describing a new item: its schema under type, and a map bound to the
 * permissions key and marked DynamicAttributes. getPermissions reads a permissions entry inside
 * that map and rebuilds it as an immutable map of string keys to string values, so callers never
 * see null or mixed value types.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerNewItemResponse {

	@SerializedName("type")
	private CodeBeamerSchemaResponse type;

	@DynamicAttributes
	@SerializedName("permissions")
	private Map<String, Object> properties;

	@Nullable
	public CodeBeamerSchemaResponse getType() {
		return type;
	}

	@NonNull
	public Map<String, Object> getPermissions() {
		// Returns an empty map when the map is absent. Through getPermissionsMap it also returns
		// an empty map when there is no permissions entry that is itself a map.
		return properties == null ? ImmutableMap.<String, Object> of() : getPermissionsMap();
	}

	private Map<String, Object> getPermissionsMap() {
		Map<String, Object> returnValue = ImmutableMap.of();
		Map<String, Object> permissionsMap = new HashMap<String, Object>();
		Object permissionsGenericObject = properties.get("permissions");
		if (permissionsGenericObject instanceof Map) {
			Map<?, ?> permissionsConvertedMap = (Map<?, ?>) permissionsGenericObject;
			updatePermissionsMap(permissionsMap, permissionsConvertedMap);
			returnValue = ImmutableMap.copyOf(permissionsMap);
		}
		return returnValue;
	}

	/**
	 * Iterates the raw entries and keeps only pairs where both key and value are strings; numbers,
	 * booleans and nested maps are skipped. Example: {"a":"x","b":1} becomes {"a":"x"}.
	 */
	private void updatePermissionsMap(Map<String, Object> permissionsMap, Map<?, ?> permissionsConvertedMap) {
		Set<?> entrySet = permissionsConvertedMap.entrySet();
		for (Object object : entrySet) {
			if (object instanceof Map.Entry<?, ?>) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
				updatePermissionsMapWithEntry(permissionsMap, entry);
			}
		}
	}

	private void updatePermissionsMapWithEntry(Map<String, Object> permissionsMap, Map.Entry<?, ?> entry) {
		Object keyObject = entry.getKey();
		Object valueObject = entry.getValue();
		if (keyObject instanceof String && valueObject instanceof String) {
			permissionsMap.put((String) keyObject, (String) valueObject);
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("type", type)
				.add("properties", properties)
				.toString();
	}
}
