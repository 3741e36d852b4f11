package com.selvovo.internal.services.configuration.serialization;

import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.internal.services.configuration.serialization.ConfigurationDeltaModel.ConfigurationElementModel;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConfigurationElementModelConverter {

	private final Gson gson;

	@Inject
	ConfigurationElementModelConverter(ConfigurationGsonProvider configurationGsonProvider) {
		this.gson = configurationGsonProvider.createGson();
	}

	/**
	 * Converts a single configuration element model to a serialized configuration model that can be converted back
	 * with {@link ConfigurationElementModelConverter#convertFromSerializedConfigurationModel(String)}.
	 * 
	 * @param version the version to be used in the serialized string
	 * @param element the model to convert
	 */
	String convertToSerializedConfigurationModel(ConfigurationVersion version,
			ConfigurationElementModel element) {
		// Builds {"version": name, "values": {typeId: [element]}}, the same shape as a full
		// configuration, so the versioned change chain can migrate a single element.
		JsonObject configurationModelJson = new JsonObject();
		JsonObject values = new JsonObject();

		values.add(element.getTypeId(), toJsonArray(element.getElement()));

		configurationModelJson.addProperty(ConfigurationConstants.JSON_NAME_VERSION, version.getVersionName());
		configurationModelJson.add(ConfigurationConstants.JSON_NAME_VALUES, values);

		return gson.toJson(configurationModelJson);
	}

	ConfigurationElementModel convertFromSerializedConfigurationModel(String serializedConfiguration) {
		ConfigurationModel configurationModel = new ConfigurationModel(gson.fromJson(serializedConfiguration,
				JsonObject.class));

		// each object should only have a single entry in the values map. this assumption is necessary
		// for a reversible conversion
		String typeId = configurationModel.getValues().entrySet().stream().map(Map.Entry::getKey).findFirst().get();
		// getOnlyElement throws unless exactly one element exists under that type, which keeps the
		// round trip with convertToSerializedConfigurationModel reversible.
		JsonObject element = Iterables.getOnlyElement(configurationModel.getConfigurationElements(typeId));
		return new ConfigurationElementModel(typeId, element);

	}

	private JsonArray toJsonArray(JsonObject element) {
		JsonArray array = new JsonArray();
		array.add(element);
		return array;
	}
}
