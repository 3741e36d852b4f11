/*
 * Wraps a Gson JsonObject so its properties can be edited while keeping control of their order,
 * which relies on JsonObject keeping insertion order. replace and renameKey require the key to
 * exist and otherwise throw IllegalStateException.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model of a JSON object that adds order to its properties.
 */
class JsonObjectModel {
	private final JsonObject jsonObject;

	public JsonObjectModel(JsonObject jsonObject) {
		this.jsonObject = Preconditions.checkNotNull(jsonObject);
	}

	public JsonObject getJsonObject() {
		return jsonObject;
	}

	public void replace(String key, JsonElement value) {
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(value);
		checkExists(key);
		// Adding under an existing key swaps the value in place, so the property keeps its
		// position.
		jsonObject.add(key, value);
	}

	public void renameKey(String originalKey, String newKey) {
		Preconditions.checkNotNull(originalKey);
		Preconditions.checkNotNull(newKey);
		checkExists(originalKey);
		JsonElement value = jsonObject.get(originalKey);
		// The new key is inserted right after the old one before the old one is removed, so it
		// takes the old position: {a, b, c} renamed b to x becomes {a, b, x, c}, then {a, x, c}.
		insertAfter(originalKey, newKey, value);
		jsonObject.remove(originalKey);
	}

	public void insertAfter(String relativeToProperty, String key, JsonElement value) {
		Preconditions.checkNotNull(relativeToProperty);
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(value);

		// salt away in a map
		LinkedHashMap<String, JsonElement> valuesInOrder = new LinkedHashMap<>();
		// Entries are copied first because they are removed while being iterated. Every entry is
		// removed and re-added so the new key can sit in the middle. It throws
		// IllegalStateException if the new key already exists or relativeToProperty is absent.
		for (Map.Entry<String, JsonElement> entry : ImmutableSet.copyOf(jsonObject.entrySet())) {
			Preconditions.checkState(!entry.getKey().equals(key), "Key exists");
			valuesInOrder.put(entry.getKey(), entry.getValue());
			if (entry.getKey().equals(relativeToProperty)) {
				valuesInOrder.put(key, value);
			}
			jsonObject.remove(entry.getKey());
		}

		// put back
		Preconditions.checkState(valuesInOrder.containsKey(key), "Expected to find %s", relativeToProperty);
		for (Map.Entry<String, JsonElement> entry : valuesInOrder.entrySet()) {
			jsonObject.add(entry.getKey(), entry.getValue());
		}
	}

	private void checkExists(String key) {
		Preconditions.checkState(jsonObject.has(key), "Expected %s", key);
	}
}
