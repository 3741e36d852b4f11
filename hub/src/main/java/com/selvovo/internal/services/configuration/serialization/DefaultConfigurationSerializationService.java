/*
 * Turns a Configuration into indented JSON of the form {"version": ..., "values": {typeId:
 * [elements]}} and reads that form back. It uses a Gson instance from the provider, and the type
 * registry to map between type ids and model classes. On read, when the string encryptor is not
 * initialized, elements of every type outside a fixed list are kept as raw JSON inside
 * ConfigurationState entries instead of being bound to model classes. On write, those raw elements
 * are put back and emitted unchanged, so a round trip keeps data that could not be loaded. Bound
 * elements are stored under the least specific class of their type, and each value's most specific
 * type picks the array it is written into.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.LicenseConfigurationTypeConfiguration;
import com.selvovo.hub.security.StringEncryptorState;
import com.selvovo.hub.security.settings.SecuritySettings;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationSerializationService implements ConfigurationSerializationService {
	/**
	 * Types whose elements are bound to model classes on read even when the encryptor is not
	 * initialized; in that case every other type is read as raw JSON.
	 */
	private static final List<Class<?>> NOT_ENCRYPTED_MODEL_CLASSES = ImmutableList.of(
			LicenseConfigurationTypeConfiguration.LICENSE_CONFIGURATION_TYPE.getConfigurationClass(),
			SecuritySettings.class);

	private final StringEncryptorState encryptorState;
	private final ConfigurationTypeService typeService;
	private final ConfigurationGsonProvider gsonProvider;

	@Inject
	public DefaultConfigurationSerializationService(StringEncryptorState encryptorState,
			ConfigurationGsonProvider gsonProvider, ConfigurationTypeService typeService) {
		super();
		this.encryptorState = Preconditions.checkNotNull(encryptorState);
		this.gsonProvider = Preconditions.checkNotNull(gsonProvider);
		this.typeService = Preconditions.checkNotNull(typeService);
		checkConfigurationTypes();
	}

	/**
	 * Fails construction with IllegalStateException when two registered types share an id, since
	 * ids are the keys of the "values" object both when writing and when resolving a type on read.
	 */
	private void checkConfigurationTypes() {
		Set<String> configurationIds = new HashSet<>();
		for (ConfigurationType configurationType : typeService.getTypes()) {
			Preconditions.checkState(configurationIds.add(configurationType.getId()),
					"ConfigurationType id \"%s\" is not unique", configurationType.getId());
		}
	}

	@Override
	public String serialize(final Configuration configuration) {
		Preconditions.checkNotNull(configuration);
		final Gson gson = gsonProvider.createGson();
		return CheckedExecutor.call(() -> {
			StringWriter out = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(out);
			jsonWriter.setIndent("  ");
			// Null fields are left out of the output rather than written as null.
			jsonWriter.setSerializeNulls(false);
			jsonWriter.beginObject();

			// Version must come before values, because readVersion and readValues each demand
			// their name in exactly this order.
			writeVersion(jsonWriter);
			writeValues(configuration, gson, jsonWriter);

			jsonWriter.endObject();
			jsonWriter.close();
			return out.toString();
		});
	}

	private void writeVersion(JsonWriter jsonWriter) throws IOException {
		jsonWriter.name("version");
		jsonWriter.value(ConfigurationVersion.VERSION_CURRENT.getVersionName());
	}

	private void writeValues(Configuration configuration, Gson gson, JsonWriter jsonWriter) throws IOException {
		jsonWriter.name("values");
		jsonWriter.beginObject();

		// Raw JSON elements held in ConfigurationState entries are moved back under their type's
		// class here, so the loop below finds them as JsonObject values of that type.
		ListMultimap<Class<?>, Object> configurationCopy = createCopyWithRestoredConfigurationState(configuration);

		// Types are visited sorted by id, so the output order does not depend on registry
		// iteration order; a type with no values gets no entry at all.
		for (ConfigurationType configurationType : Ordering.from(new ConfigurationTypeComparator()).sortedCopy(typeService.getTypes())) {
			// Bound values are stored under the least specific class of their type, so they are
			// looked up there and then narrowed. The predicate keeps a value only if its own most
			// specific type is this type, so a subtype value is written under the subtype's id and
			// not again under its parent's.
			ConfigurationType effectiveType = typeService.getLeastSpecificConfigurationType(configurationType.getConfigurationClass());
			@SuppressWarnings("unchecked")
			List<?> values = configurationCopy
					.get(
							effectiveType.getConfigurationClass())
					.stream()
					.filter(
							new HasExpectedPersistenceTypePredicate(configurationType.getConfigurationClass(), typeService))
					.collect(Collectors.toList());
			// Raw elements restored from ConfigurationState sit under the type's own class and are
			// JsonObjects; they are written after the bound values of the same type.
			@SuppressWarnings("unchecked")
			List<JsonObject> jsonObjects = TypedStream.from(configurationCopy
					.get(configurationType.getConfigurationClass())).filter(JsonObject.class).collect(Collectors.toList());
			if (values.isEmpty() && jsonObjects.isEmpty()) {
				continue;
			}
			jsonWriter.name(configurationType.getId());
			jsonWriter.beginArray();
			for (Object value : values) {
				writeValue(gson, jsonWriter, configurationType.getConfigurationClass(), value);
			}
			for (Object value : jsonObjects) {
				writeValue(gson, jsonWriter, configurationType.getConfigurationClass(), value);
			}
			jsonWriter.endArray();
		}
		jsonWriter.endObject();
	}

	private <T> void writeValue(Gson gson, JsonWriter jsonWriter, Class<T> type, Object value) throws IOException {
		// Raw JsonObjects are written as they are; only bound model objects go through the adapter
		// for the type's class.
		if (value instanceof JsonObject) {
			gson.getAdapter(JsonObject.class).write(jsonWriter, JsonObject.class.cast(value));
		} else {
			gson.getAdapter(type).write(jsonWriter, type.cast(value));
		}
	}

	/**
	 * The ConfigurationState entries are taken out of a new multimap built from the entities, so
	 * the regrouping only affects what is written.
	 */
	private ListMultimap<Class<?>, Object> createCopyWithRestoredConfigurationState(Configuration configuration) {
		ListMultimap<Class<?>, Object> configurationCopy = ArrayListMultimap.create(configuration.getEntitiesByType());
		List<Object> configurationStates = configurationCopy.removeAll(ConfigurationState.class);
		for (Object configurationStateElement : configurationStates) {
			ConfigurationState configurationState = (ConfigurationState) configurationStateElement;
			// The stored typeName is the id that was read from the file, so it resolves to the
			// same type the elements were read as.
			ConfigurationType configurationType = typeService.getConfigurationType(configurationState.typeName);
			for (Object value : configurationState.values) {
				configurationCopy.put(configurationType.getConfigurationClass(), value);
			}
		}
		return configurationCopy;
	}

	@Override
	public Configuration deserialize(final String serialized) {
		Preconditions.checkNotNull(serialized);
		// create the configuration
		final ListMultimap<Class<?>, Object> configuration = ArrayListMultimap.create();

		// keep track of unloadable types
		final Set<Class<?>> typesLoadedAsConfigurationState = new HashSet<>();

		// An empty string yields an empty Configuration with no types marked as raw, without any
		// parsing.
		if (!serialized.isEmpty()) {
			final Gson gson = gsonProvider.createGson();
			CheckedExecutor.run(() -> {
				JsonReader jsonReader = new JsonReader(new StringReader(serialized));
				jsonReader.beginObject();

				readVersion(jsonReader);
				readValues(configuration, typesLoadedAsConfigurationState, gson, jsonReader);

				jsonReader.endObject();
				jsonReader.close();
			});
		}
		// The set records which classes were kept as raw JSON, alongside the loaded entities.
		return new Configuration(typesLoadedAsConfigurationState, configuration);
	}

	@Override
	public ConfigurationVersion readConfigurationVersion(final String serializedConfiguration) {
		return CheckedExecutor.call(() -> {
			try (JsonReader jsonReader = new JsonReader(new StringReader(serializedConfiguration))) {
				jsonReader.beginObject();
				Preconditions.checkState("version".equals(jsonReader.nextName()));
				String version = jsonReader.nextString();
				Preconditions.checkState(!Strings.isNullOrEmpty(version), "Expected a version but got %s", version);
				return ConfigurationVersion.fromVersionName(version);
			}
		});
	}

	private void readValues(ListMultimap<Class<?>, Object> configuration,
			final Set<Class<?>> typesLoadedAsConfigurationState, final Gson gson, JsonReader jsonReader)
			throws IOException {
		Preconditions.checkState("values".equals(jsonReader.nextName()));

		jsonReader.beginObject();
		// Each remaining name in "values" is one type id followed by its array, read until the
		// closing brace.
		while (jsonReader.peek() != JsonToken.END_OBJECT) {
			readElement(configuration, typesLoadedAsConfigurationState, gson, jsonReader);
		}
		jsonReader.endObject();
	}

	private void readVersion(JsonReader jsonReader) throws IOException {
		Preconditions.checkState("version".equals(jsonReader.nextName()));
		String version = jsonReader.nextString();
		// Only the exact current version name is accepted; any other version, older or newer,
		// fails with IllegalStateException.
		Preconditions.checkState(ConfigurationVersion.VERSION_CURRENT.getVersionName().equals(version),
				"Expected configuration version %s but got %s", ConfigurationVersion.VERSION_CURRENT, version);
	}

	private void readElement(final ListMultimap<Class<?>, Object> configuration,
			final Set<Class<?>> typesLoadedAsConfigurationState, final Gson gson, JsonReader jsonReader)
			throws IOException {
		String typeName = jsonReader.nextName();
		final ConfigurationType configurationType = typeService.getConfigurationType(typeName);
		// Elements are bound to model classes when the encryptor is initialized or the type is in
		// the unencrypted list; otherwise the whole array is kept as raw JSON. For example, with
		// the encryptor uninitialized a SecuritySettings array is still bound, while any other
		// type's array becomes one ConfigurationState.
		boolean loadElements = encryptorState.isInitialized()
				|| NOT_ENCRYPTED_MODEL_CLASSES.contains(configurationType.getConfigurationClass());
		if (!loadElements) {
			typesLoadedAsConfigurationState.add(configurationType.getConfigurationClass());
			configuration.put(ConfigurationState.class, readValuesAsConfigurationState(gson, typeName, jsonReader));
		} else {
			// Bound values go under the least specific class of the type, which is where
			// writeValues looks them up; the adapter of the type's own class does the parsing.
			ConfigurationType effectiveConfigurationType = typeService
					.getLeastSpecificConfigurationType(configurationType.getConfigurationClass());
			configuration.putAll(
					effectiveConfigurationType.getConfigurationClass(),
					readValues(gson, configurationType, jsonReader));
		}
	}

	private ConfigurationState readValuesAsConfigurationState(final Gson gson, String typeName, JsonReader jsonReader)
			throws IOException {
		// The anonymous TypeToken subclass carries the List<JsonElement> generic type, so Gson
		// reads the whole array as untyped JSON.
		return new ConfigurationState(typeName, gson.getAdapter(new TypeToken<List<JsonElement>>() {
		}).read(jsonReader));
	}

	private List<Object> readValues(final Gson gson, final ConfigurationType configurationType, JsonReader jsonReader)
			throws IOException {
		List<Object> values = new ArrayList<>();
		jsonReader.beginArray();
		while (jsonReader.peek() != JsonToken.END_ARRAY) {
			values.add(gson.getAdapter(configurationType.getConfigurationClass()).read(jsonReader));
		}
		jsonReader.endArray();
		return values;
	}

	/**
	 * Holds one type's array read as raw JSON, keyed by the type id it had in the file; the values
	 * list is an immutable copy.
	 */
	static class ConfigurationState {
		final String typeName;
		final List<Object> values;

		ConfigurationState(String id, List<?> values) {
			this.typeName = id;
			this.values = ImmutableList.copyOf(values);
		}
	}

	/**
	 * Narrows the bound values found under a least specific class to those whose most specific
	 * type is the expected class. JsonObject inputs are rejected, and a null input fails with
	 * NullPointerException.
	 */
	private static final class HasExpectedPersistenceTypePredicate implements Predicate<Object> {
		private final Class<?> expectedPersistenceType;
		private final ConfigurationTypeService configurationTypes;

		public HasExpectedPersistenceTypePredicate(Class<?> expectedPersistenceType,
				ConfigurationTypeService configurationTypes) {
			this.expectedPersistenceType = Preconditions.checkNotNull(expectedPersistenceType);
			this.configurationTypes = Preconditions.checkNotNull(configurationTypes);
		}

		@Override
		public boolean apply(@Nullable Object input) {
			return !(input instanceof JsonObject)
					&& expectedPersistenceType == configurationTypes
							.getMostSpecificConfigurationType(Preconditions.checkNotNull(input).getClass())
							.getConfigurationClass();
		}
	}

	private static class ConfigurationTypeComparator implements Comparator<ConfigurationType> {
		@Override
		public int compare(ConfigurationType o1, ConfigurationType o2) {
			// Plain String comparison, so the order is by UTF-16 code unit and case sensitive; for
			// example, "B" sorts before "a".
			return o1.getId().compareTo(o2.getId());
		}
	}
}
