/*
 * Turns one JSON object into a Java map keyed by its member names, one level deep, for use as a
 * Gson deserializer. deserialize walks the members and picks a helper by each value's JSON kind,
 * and each helper puts one entry into the shared result map. Deeper structure stays as Gson
 * elements for callers to read.
 */
package com.selvovo.connector.jama.rest;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestJsonMapDeserializer
		implements JsonDeserializer<Map<String, Object>> {

	@Override
	public Map<String, Object> deserialize(
			@Nullable JsonElement json,
			@Nullable Type typeOfT,
			@Nullable JsonDeserializationContext context)
			throws JsonParseException {
		// Values become a String for primitives, a List for arrays, or a raw JsonObject for nested
		// objects.
		Map<String, Object> jamaItemFieldMap = new HashMap<>();

		// A null element fails here with NullPointerException, and a top-level array or primitive
		// fails in getAsJsonObject with IllegalStateException, so only JSON objects are accepted.
		JsonObject jsonObject = Preconditions.checkNotNull(json).getAsJsonObject();

		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			if (entry.getValue().isJsonArray()) {
				addAsArray(jamaItemFieldMap, entry);
			} else if (entry.getValue().isJsonObject()) {
				addAsObject(jamaItemFieldMap, entry);
			} else if (entry.getValue().isJsonNull()) {
				// Explicit JSON nulls keep their key with a null value, so containsKey tells them
				// apart from absent members.
				jamaItemFieldMap.put(entry.getKey(), null);
			} else {
				// Only JSON primitives reach this branch.
				addAsString(jamaItemFieldMap, entry);
			}
		}
		return jamaItemFieldMap;
	}

	private void addAsArray(Map<String, Object> mapToAddTo, Map.Entry<String, JsonElement> entryToAdd) {
		JsonArray jsonArray = entryToAdd.getValue().getAsJsonArray();
		List<Object> list = new ArrayList<>();
		for (JsonElement element : jsonArray) {
			// Primitives in arrays become strings; nested objects, arrays and nulls are kept as
			// Gson elements.
			if (element.isJsonPrimitive()) {
				list.add(element.getAsString());
			} else if (element.isJsonObject()) {
				list.add(element.getAsJsonObject());
			} else if (element.isJsonArray()) {
				list.add(element.getAsJsonArray());
			} else if (element.isJsonNull()) {
				list.add(element.getAsJsonNull());
			}
		}
		// An empty JSON array still yields an entry, holding an empty list rather than null.
		mapToAddTo.put(entryToAdd.getKey(), list);
	}

	private void addAsObject(Map<String, Object> mapToAddTo, Map.Entry<String, JsonElement> entryToAdd) {
		mapToAddTo.put(entryToAdd.getKey(), entryToAdd.getValue().getAsJsonObject());
	}

	private void addAsString(Map<String, Object> mapToAddTo, Map.Entry<String, JsonElement> entryToAdd) {
		// Numbers and booleans keep their JSON text, so 3.0 becomes "3.0" and true becomes "true".
		mapToAddTo.put(entryToAdd.getKey(), entryToAdd.getValue().getAsString());

	}
}
