/*
 * Wraps a JSON object that lists created, removed and updated configuration elements as arrays
 * under "created", "removed" and "updated". Each element is stored as an object with its type ID
 * under "type" and its JSON under "element". Each update holds its before and after elements under
 * "original" and "updated". One constructor builds the JSON from model lists and the other wraps
 * existing JSON. The getters rebuild model objects from the backing JSON on every call instead of
 * caching lists.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvovo.hub.TypedStream;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

/**
 * Created, removed and updated configuration elements, backed by a JSON object.
 */
class ConfigurationDeltaModel {

	private static final String REMOVED_ELEMENTS = "removed";
	private static final String UPDATED_ELEMENTS = "updated";
	private static final String CREATED_ELEMENTS = "created";
	private static final String ORIGINAL_ELEMENT = "original";
	/**
	 * Same text as UPDATED_ELEMENTS, but it is used one level down, inside each update entry, so
	 * the two keys never meet in one object.
	 */
	private static final String UPDATED_ELEMENT = "updated";
	private static final String CONFIGURATION_TYPE_ID = "type";
	private static final String CONFIGURATION_ELEMENT = "element";
	@Getter
	private @NonNull final JsonObject jsonObject;

	/**
	 * The getter is private, but the enclosing class can still use
	 * ConfigurationUpdateDeltaModel::getJsonObject because nested-class private members are
	 * accessible to it.
	 */
	@Getter(value = AccessLevel.PRIVATE)
	static class ConfigurationUpdateDeltaModel {
		private @NonNull final JsonObject jsonObject;

		public ConfigurationUpdateDeltaModel(@NonNull ConfigurationElementModel original,
				@NonNull ConfigurationElementModel updated) {
			jsonObject = new JsonObject();
			jsonObject.add(ORIGINAL_ELEMENT, original.getJsonObject());
			jsonObject.add(UPDATED_ELEMENT, updated.getJsonObject());
		}

		public ConfigurationUpdateDeltaModel(@NonNull JsonObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		public ConfigurationElementModel getOriginal() {
			// If the entry has no "original" object, null reaches the @NonNull constructor
			// parameter and a NullPointerException is thrown.
			return new ConfigurationElementModel(jsonObject.getAsJsonObject(ORIGINAL_ELEMENT));
		}

		public ConfigurationElementModel getUpdated() {
			return new ConfigurationElementModel(jsonObject.getAsJsonObject(UPDATED_ELEMENT));
		}
	}

	@Getter(value = AccessLevel.PRIVATE)
	static class ConfigurationElementModel {
		private @NonNull final JsonObject jsonObject;

		public ConfigurationElementModel(@NonNull String typeId, @NonNull JsonObject element) {
			jsonObject = new JsonObject();
			jsonObject.addProperty(CONFIGURATION_TYPE_ID, typeId);
			jsonObject.add(CONFIGURATION_ELEMENT, element);
		}

		public String getTypeId() {
			// Throws NullPointerException if the element JSON has no "type" key.
			return jsonObject.get(CONFIGURATION_TYPE_ID).getAsString();
		}

		public JsonObject getElement() {
			return jsonObject.getAsJsonObject(CONFIGURATION_ELEMENT);
		}

		public ConfigurationElementModel(@NonNull JsonObject jsonObject) {
			this.jsonObject = jsonObject;
		}
	}

	/**
	 * Each list is written in order as its own array, so an empty list still produces an empty
	 * array under its key.
	 */
	public ConfigurationDeltaModel(@NonNull List<ConfigurationElementModel> createdElements,
			@NonNull List<ConfigurationElementModel> removedElements,
			@NonNull List<ConfigurationUpdateDeltaModel> updatedElements) {
		jsonObject = new JsonObject();

		jsonObject.add(CREATED_ELEMENTS, toJsonArray(createdElements, ConfigurationElementModel::getJsonObject));
		jsonObject.add(REMOVED_ELEMENTS, toJsonArray(removedElements, ConfigurationElementModel::getJsonObject));
		jsonObject.add(UPDATED_ELEMENTS, toJsonArray(updatedElements, ConfigurationUpdateDeltaModel::getJsonObject));
	}

	/**
	 * The function pulls the backing JSON out of each model, and the array keeps the list's order.
	 */
	private <T> JsonArray toJsonArray(List<T> elements, Function<T, JsonObject> toJsonObjectFunction) {
		JsonArray array = new JsonArray();
		elements.stream().map(toJsonObjectFunction).forEach(array::add);
		return array;
	}

	public ConfigurationDeltaModel(@NonNull JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public List<ConfigurationElementModel> getRemovedElements() {
		return getElements(REMOVED_ELEMENTS, ConfigurationElementModel::new);
	}

	public List<ConfigurationElementModel> getCreatedElements() {
		return getElements(CREATED_ELEMENTS, ConfigurationElementModel::new);
	}

	public List<ConfigurationUpdateDeltaModel> getUpdatedElements() {
		return getElements(UPDATED_ELEMENTS, ConfigurationUpdateDeltaModel::new);
	}

	/**
	 * A missing array gives an empty immutable list. Otherwise, entries that pass the JsonObject
	 * filter are turned into models by mapperFunction and collected into a new list.
	 */
	private <T> List<T> getElements(String id, Function<JsonObject, T> mapperFunction) {
		JsonArray jsonArray = jsonObject.getAsJsonArray(id);
		if (jsonArray == null) {
			return ImmutableList.of();
		}
		return TypedStream.from(jsonArray).filter(JsonObject.class).map(mapperFunction).collect(Collectors.toList());
	}
}
