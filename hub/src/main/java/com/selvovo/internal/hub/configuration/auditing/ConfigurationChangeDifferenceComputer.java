/*
 * Computes a property-level diff between two versions of a configuration entity for audit logging.
 * Each version is wrapped as an entity of its least specific configuration type, then sanitized
 * and serialized through the hub services. Gson parses the result into a top-level map, and
 * Guava's Maps.difference compares the two maps. Each differing, added or removed value is
 * rendered back to a JSON string, and the four resulting maps are keyed by property name.
 */
package com.selvovo.internal.hub.configuration.auditing;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.selvovo.hub.configuration.ConfigurationSanitizationService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.serialization.EntitySerializationService;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ConfigurationChangeDifferenceComputer {
	
	/**
	 * Holds the four maps as given. originalValues and updatedValues have the same keys because
	 * both come from the entries whose values differ.
	 */
	static class ConfigurationDifference {
		private final Map<String, String> originalValues;
		private final Map<String, String> updatedValues;
		private final Map<String, String> addedValues;
		private final Map<String, String> removedValues;
		
		ConfigurationDifference(
				Map<String, String> originalValues,
				Map<String, String> updatedValues,
				Map<String, String> addedValues,
				Map<String, String> removedValues) {
			
			this.originalValues = Preconditions.checkNotNull(originalValues);
			this.updatedValues = Preconditions.checkNotNull(updatedValues);
			this.addedValues = Preconditions.checkNotNull(addedValues);
			this.removedValues = Preconditions.checkNotNull(removedValues);
		}
		
		Map<String, String> getOriginalValues() {
			return originalValues;
		}
		
		Map<String, String> getUpdatedValues() {
			return updatedValues;
		}
		
		Map<String, String> getAddedValues() {
			return addedValues;
		}
		
		Map<String, String> getRemovedValues() {
			return removedValues;
		}
		
		/**
		 * originalValues is not checked because it is non-empty only when updatedValues is.
		 */
		boolean hasDifferences() {
			return !updatedValues.isEmpty() || !addedValues.isEmpty() || !removedValues.isEmpty();
		}
	}
	
	/**
	 * Gson target type: a JSON object becomes a map from property name to a generic value, so
	 * nested objects compare as whole values and the diff stays one level deep.
	 */
	private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>(){}.getType();
	
	private final ConfigurationTypeService configurationTypeService;
	private final ConfigurationSanitizationService configurationSanitizationService;
	private final EntitySerializationService serializationService;
	private final Gson gson;

	@Inject
	public ConfigurationChangeDifferenceComputer(
			ConfigurationTypeService configurationTypeService, 
			ConfigurationSanitizationService configurationSanitizationService, 
			EntitySerializationService serializationService,
			Gson gson) {
		
		this.configurationTypeService = Preconditions.checkNotNull(configurationTypeService);
		this.configurationSanitizationService = Preconditions.checkNotNull(configurationSanitizationService);
		this.serializationService = Preconditions.checkNotNull(serializationService);
		this.gson = Preconditions.checkNotNull(gson);
	}
	
	/**
	 * The type comes from updatedElement alone and serializes both versions. A null original gives
	 * an empty map, so a new entity serialized as {"name":"a","port":1} reports both keys as added
	 * and none as updated or removed.
	 */
	public ConfigurationDifference getDifference(@Nullable Object originalElement, Object updatedElement) {
		ConfigurationType configurationType = configurationTypeService.getLeastSpecificConfigurationType(updatedElement.getClass());
		Optional<String> originalSerialized = Optional.ofNullable(originalElement)
				.map(element -> serializeConfigurationEntity(configurationType, element));
		String updatedSerialized = serializeConfigurationEntity(configurationType, updatedElement);
		
		MapDifference<String, Object> computedDifference = computeDifference(originalSerialized, updatedSerialized);
		
		// Left is the original map and right is the updated map, so entries only on the right were
		// added and entries only on the left were removed.
		return new ConfigurationDifference(
				getValues(computedDifference.entriesDiffering(), e -> serialize(e.leftValue())),
				getValues(computedDifference.entriesDiffering(), e -> serialize(e.rightValue())),
				getValues(computedDifference.entriesOnlyOnRight(), this::serialize),
				getValues(computedDifference.entriesOnlyOnLeft(), this::serialize));
	}
	
	private MapDifference<String, Object> computeDifference(Optional<String> originalSerialized, String updated) {
		Map<String, Object> originalMap = originalSerialized
				.map(this::deserialize)
				.orElse(Collections.emptyMap());
		
		Map<String, Object> updatedMap = deserialize(updated);
		
		return Maps.difference(originalMap, updatedMap);
	}
	
	private Map<String, Object> deserialize(String serializedConfigurationElement) {
		return gson.fromJson(serializedConfigurationElement, MAP_TYPE);
	}
	
	/**
	 * Keys stay unique because they come from a map; the given function turns each value into a
	 * string.
	 */
	private <V> Map<String, String> getValues(
			Map<String, V> values, Function<V, String> serializer) {
		
		ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
		values.forEach((key, value) -> map.put(key, serializer.apply(value)));
		return map.build();
	}
	
	/**
	 * Sanitizes a one-entity Configuration and serializes the first entity of the configuration
	 * class that remains. If none remains it throws IllegalArgumentException, which
	 * ConfigurationChangeLoggingService catches to log the change without property details.
	 */
	private String serializeConfigurationEntity(ConfigurationType configurationType, Object element) {
		Class<?> configurationClass = configurationType.getConfigurationClass();
		ListMultimap<Class<?>, Object> entitiesByType = ImmutableListMultimap.of(configurationClass, element);
		Configuration configuration = configurationSanitizationService.sanitize(
				new Configuration(ImmutableSet.of(), entitiesByType));
		return configuration.getEntities(configurationClass)
				.stream()
				.map(serializationService::serialize)
				.findFirst()
				.orElseThrow(IllegalArgumentException::new);
	}
	
	/**
	 * Turns a parsed value back into JSON text, so a string value appears with its quotes and a
	 * nested object appears as its JSON.
	 */
	private String serialize(Object element) {
		JsonElement jsonElement = gson.toJsonTree(element);
		return gson.toJson(jsonElement);
	}
}
