package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvovo.hub.TypedStream;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Provide access to the important parts of the configuration JSON without the need of a {@link Class} for every element
 * type.
 */
public class ConfigurationModel {

	private final JsonObject root;

	ConfigurationModel(JsonObject root) {
		this.root = Preconditions.checkNotNull(root);
	}

	/**
	 * Returns null when the root has no "values" object; getConfigurationElements then throws
	 * NullPointerException.
	 */
	public JsonObject getValues() {
		return root.getAsJsonObject(ConfigurationConstants.JSON_NAME_VALUES);
	}

	/**
	 * A missing type gives an immutable empty list. Entries that are not JSON objects are left out
	 * quietly.
	 */
	public List<JsonObject> getConfigurationElements(String id) {
		JsonArray jsonArray = getValues().getAsJsonArray(id);
		if (jsonArray == null) {
			return ImmutableList.<JsonObject> of();
		}

		return TypedStream.from(jsonArray).filter(JsonObject.class)
				.collect(Collectors.toList());
	}

	/**
	 * Returns the live root, so changes made through the returned object alter this model.
	 */
	public JsonObject getRoot() {
		return root;
	}

}
