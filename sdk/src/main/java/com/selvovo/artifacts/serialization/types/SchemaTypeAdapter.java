package com.selvovo.artifacts.serialization.types;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Writes a schema as an object with the array of its fields. A field is written with everything
 * that makes it up: identity, label, description, value type, field template, constraints,
 * properties, flags, volatility, the field it depends on and its semantics. A field may only
 * depend on a field that comes before it.
 */
public class SchemaTypeAdapter extends AbstractTypeAdapter<Schema> {
	private static final String FIELDS = "fields";
	private static final String IDENTITY = "identity";
	private static final String LABEL = "label";
	private static final String DESCRIPTION = "description";
	private static final String TYPE = "type";
	private static final String COMPONENT_TYPE = "componentType";
	private static final String FIELD_TEMPLATE = "fieldTemplate";
	private static final String STANDARD_FIELD = "standardField";
	private static final String CONSTRAINTS = "constraints";
	private static final String PROPERTIES = "properties";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String REQUIRED = "required";
	private static final String REQUIRED_IF_NON_EMPTY = "requiredIfNonEmpty";
	private static final String READ_ONLY = "readOnly";
	private static final String SECRET = "secret";
	private static final String VOLATILITY = "volatility";
	private static final String DEPENDS_ON = "dependsOn";
	private static final String SEMANTICS = "semantics";
	private static final String HAS_OPTIONS = "hasOptions";
	private static final String VALID_FIELD_TYPES = "validFieldTypes";
	private static final String VALID_FIELD_COMPONENT_TYPES = "validFieldComponentTypes";

	private final Gson gson;
	private final FieldTypeMapper typeMapper = FieldTypeMapper.getInstance();

	public SchemaTypeAdapter(Gson gson) {
		this.gson = checkNotNull(gson);
	}

	@Override
	protected void writeValue(JsonWriter writer, Schema schema) throws IOException {
		writer.beginObject();
		writer.name(FIELDS);
		writer.beginArray();
		for (Field<?> field : schema.getFields()) {
			writeField(writer, field);
		}
		writer.endArray();
		writer.endObject();
	}

	@Override
	protected Schema readValue(JsonReader reader) throws IOException {
		// Insertion order keeps the field order of the input. A repeated identity replaces the
		// earlier field but keeps its position.
		Map<String, Field<?>> fields = new LinkedHashMap<>();
		reader.beginObject();
		// The object must hold only the fields key; another first key fails here and a further key
		// fails at endObject.
		checkState(FIELDS.equals(reader.nextName()), "Expected \"%s\"", FIELDS);
		reader.beginArray();
		while (reader.hasNext()) {
			// The map holds only the fields read so far, so a field can depend only on an earlier
			// one, never on itself or a later one.
			Field<?> field = readField(reader, fields);
			fields.put(field.getIdentity(), field);
		}
		reader.endArray();
		reader.endObject();
		return new Schema(new ArrayList<>(fields.values()));
	}

	private void writeField(JsonWriter writer, Field<?> field) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(IDENTITY, field.getIdentity());
		mapWriter.write(LABEL, field.getLabel());
		mapWriter.write(DESCRIPTION, field.getDescription());
		// Types with a short name in FieldTypeMapper use it; others are written by class name and
		// loaded by name on read.
		mapWriter.write(TYPE, typeMapper.getTypeNameFromJavaType(field.getType()));
		Class<?> componentType = field.getComponentType();
		if (componentType != null) {
			mapWriter.write(COMPONENT_TYPE, typeMapper.getTypeNameFromJavaType(componentType));
		}
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		if (fieldTemplate != null) {
			mapWriter.write(FIELD_TEMPLATE, JsonElement.class, toJson(fieldTemplate));
		}
		// Empty constraints, properties and semantics are left out; readValue turns a missing key
		// into no constraints, an empty map and an empty set.
		if (!field.getConstraints().getConstraints().isEmpty()) {
			mapWriter.write(CONSTRAINTS, JsonElement.class, toJson(field.getConstraints()));
		}
		if (!field.getProperties().isEmpty()) {
			mapWriter.write(PROPERTIES, JsonElement.class, propertiesToJson(field.getProperties()));
		}
		// Flags are written only when true, and a missing flag reads as false.
		writeFlag(mapWriter, REQUIRED, field.isRequired());
		writeFlag(mapWriter, REQUIRED_IF_NON_EMPTY, field.isRequiredIfNonEmpty());
		writeFlag(mapWriter, READ_ONLY, field.isReadOnly());
		writeFlag(mapWriter, SECRET, field.isSecret());
		// Written by enum constant name and read with valueOf, so renaming a constant makes
		// earlier output unreadable.
		mapWriter.write(VOLATILITY, field.getVolatility().name());
		Field<?> dependsOn = field.dependsOn();
		if (dependsOn != null) {
			// Only the identity of the field depended on is written; readField resolves it against
			// the fields read before.
			mapWriter.write(DEPENDS_ON, dependsOn.getIdentity());
		}
		if (!field.getSemantics().isEmpty()) {
			JsonArray semantics = new JsonArray();
			for (FieldSemantics fieldSemantics : field.getSemantics()) {
				// Semantics carry no description; typeDescription leaves the key out for null.
				semantics.add(typeDescription(fieldSemantics.getIdentity(), fieldSemantics.getLabel(), null,
						ImmutableSet.copyOf(fieldSemantics.validFieldTypes()),
						ImmutableSet.copyOf(fieldSemantics.validFieldComponentTypes())));
			}
			mapWriter.write(SEMANTICS, JsonElement.class, semantics);
		}
		writeFlag(mapWriter, HAS_OPTIONS, field.hasOptions());
		writer.endObject();
	}

	private static void writeFlag(JsonMapWriter mapWriter, String name, boolean value) throws IOException {
		if (value) {
			mapWriter.write(name, value);
		}
	}

	private Field<?> readField(JsonReader reader, Map<String, Field<?>> previousFields) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		String identity = mapReader.readString(IDENTITY);
		String label = mapReader.readString(LABEL);
		String description = mapReader.readOptionalString(DESCRIPTION);
		Class<?> type = typeMapper.getJavaTypeFromTypeName(mapReader.readString(TYPE));
		String componentTypeName = mapReader.readOptionalString(COMPONENT_TYPE);
		Class<?> componentType = componentTypeName == null ? null : typeMapper.getJavaTypeFromTypeName(componentTypeName);
		JsonElement fieldTemplate = mapReader.readOptional(FIELD_TEMPLATE, JsonElement.class);
		JsonElement constraints = mapReader.readOptional(CONSTRAINTS, JsonElement.class);
		JsonElement properties = mapReader.readOptional(PROPERTIES, JsonElement.class);
		boolean required = mapReader.readOptionalBoolean(REQUIRED, false);
		boolean requiredIfNonEmpty = mapReader.readOptionalBoolean(REQUIRED_IF_NON_EMPTY, false);
		boolean readOnly = mapReader.readOptionalBoolean(READ_ONLY, false);
		boolean secret = mapReader.readOptionalBoolean(SECRET, false);
		Volatility volatility = Volatility.valueOf(mapReader.readString(VOLATILITY));
		String dependsOnIdentity = mapReader.readOptionalString(DEPENDS_ON);
		Field<?> dependsOn = null;
		if (dependsOnIdentity != null) {
			dependsOn = previousFields.get(dependsOnIdentity);
			// A dependency on a field not yet read, including a later one, fails with
			// IllegalStateException.
			checkState(dependsOn != null, "Field \"%s\" depends on unknown field \"%s\"", identity, dependsOnIdentity);
		}
		JsonElement semanticsElement = mapReader.readOptional(SEMANTICS, JsonElement.class);
		Set<FieldSemantics> semantics = new LinkedHashSet<>();
		if (semanticsElement != null) {
			for (JsonElement element : semanticsElement.getAsJsonArray()) {
				JsonObject object = element.getAsJsonObject();
				// Each semantics object needs identity, label and both type arrays; JsonObject.get
				// returns null for a missing member, which fails with a NullPointerException.
				semantics.add(new FieldSemantics(object.get(IDENTITY).getAsString(), object.get(LABEL).getAsString(),
						types(object, VALID_FIELD_TYPES), types(object, VALID_FIELD_COMPONENT_TYPES)));
			}
		}
		boolean hasOptions = mapReader.readOptionalBoolean(HAS_OPTIONS, false);
		reader.endObject();
		return createField(identity, label, description, type, componentType,
				fieldTemplate == null ? null : fieldTemplate(fieldTemplate.getAsJsonObject()),
				constraints == null ? FieldConstraints.none() : constraints(constraints.getAsJsonArray()),
				properties == null ? new LinkedHashMap<>() : properties(properties.getAsJsonArray()), required,
				requiredIfNonEmpty, readOnly, secret, volatility, dependsOn, semantics, hasOptions);
	}

	/**
	 * The raw constructor is needed because the value type of the field is only known as Class<?>
	 * at runtime.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Field<?> createField(String identity, String label, @Nullable String description, Class<?> type,
			@Nullable Class<?> componentType, @Nullable FieldTemplate<?> fieldTemplate, FieldConstraints constraints,
			Map<FieldPropertyKey<?>, Object> properties, boolean required, boolean requiredIfNonEmpty,
			boolean readOnly, boolean secret, Volatility volatility, @Nullable Field<?> dependsOn,
			Set<FieldSemantics> semantics, boolean hasOptions) {
		return new Field(identity, label, description, type, componentType, fieldTemplate, constraints, properties,
				required, requiredIfNonEmpty, readOnly, secret, volatility, dependsOn, semantics, hasOptions);
	}

	private JsonObject toJson(FieldTemplate<?> fieldTemplate) {
		JsonObject object = new JsonObject();
		object.addProperty(IDENTITY, fieldTemplate.getIdentity());
		object.addProperty(LABEL, fieldTemplate.getLabel());
		// A standard field is written with its description and valid types so fieldTemplate() can
		// rebuild it.
		StandardField<?> standardField = fieldTemplate.getStandardField();
		if (standardField != null) {
			object.add(STANDARD_FIELD, typeDescription(standardField.getIdentity(), standardField.getLabel(),
					standardField.getDescription(), ImmutableSet.copyOf(standardField.validFieldTypes()),
					ImmutableSet.copyOf(standardField.validFieldComponentTypes())));
		}
		return object;
	}

	private FieldTemplate<?> fieldTemplate(JsonObject object) {
		String identity = object.get(IDENTITY).getAsString();
		String label = object.get(LABEL).getAsString();
		JsonElement standardFieldElement = object.get(STANDARD_FIELD);
		// Without a standard field the template is built from identity and label alone.
		if (standardFieldElement == null) {
			return FieldTemplate.newFieldTemplate(identity, label);
		}
		JsonObject standardField = standardFieldElement.getAsJsonObject();
		JsonElement description = standardField.get(DESCRIPTION);
		return FieldTemplate.newFieldTemplate(new StandardField<>(standardField.get(IDENTITY).getAsString(),
				standardField.get(LABEL).getAsString(), description == null ? null : description.getAsString(),
				types(standardField, VALID_FIELD_TYPES), types(standardField, VALID_FIELD_COMPONENT_TYPES)), identity,
				label);
	}

	/**
	 * Constraints are written with the class of their configuration, and the configuration in the
	 * form Gson gives it.
	 */
	private JsonArray toJson(FieldConstraints constraints) {
		JsonArray array = new JsonArray();
		for (FieldConstraint<?> constraint : constraints.getConstraints()) {
			Object configuration = constraints.getConfiguration(constraint);
			JsonObject object = new JsonObject();
			object.addProperty(IDENTITY, constraint.getIdentity());
			// The runtime class of the configuration is stored so reading can deserialize into the
			// same class; one without a short name is stored by class name.
			object.addProperty(TYPE, typeMapper.getTypeNameFromJavaType(configuration.getClass()));
			// Serialized with its runtime class, not the declared Object, so Gson uses the adapter
			// of that class.
			object.add(VALUE, gson.toJsonTree(configuration, configuration.getClass()));
			array.add(object);
		}
		return array;
	}

	private FieldConstraints constraints(JsonArray array) {
		Map<FieldConstraint<?>, Object> configurations = new LinkedHashMap<>();
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			Class<?> type = typeMapper.getJavaTypeFromTypeName(object.get(TYPE).getAsString());
			configurations.put(FieldConstraint.create(object.get(IDENTITY).getAsString()),
					checkNotNull(gson.fromJson(object.get(VALUE), type)));
		}
		return FieldConstraints.of(configurations);
	}

	private JsonArray propertiesToJson(Map<FieldPropertyKey<?>, Object> properties) {
		JsonArray array = new JsonArray();
		for (Map.Entry<FieldPropertyKey<?>, Object> property : properties.entrySet()) {
			JsonObject object = new JsonObject();
			object.addProperty(NAME, property.getKey().getName());
			object.addProperty(TYPE, typeMapper.getTypeNameFromJavaType(property.getKey().getType()));
			// Any value is written, but properties() reads back only String, Boolean and Long
			// types and fails on others.
			object.add(VALUE, gson.toJsonTree(property.getValue()));
			array.add(object);
		}
		return array;
	}

	private Map<FieldPropertyKey<?>, Object> properties(JsonArray array) {
		Map<FieldPropertyKey<?>, Object> properties = new LinkedHashMap<>();
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			String name = object.get(NAME).getAsString();
			Class<?> type = typeMapper.getJavaTypeFromTypeName(object.get(TYPE).getAsString());
			// The value must be a JSON primitive; an object or array fails with
			// IllegalStateException.
			JsonPrimitive value = object.get(VALUE).getAsJsonPrimitive();
			if (type == String.class) {
				properties.put(FieldPropertyKey.stringProperty(name), value.getAsString());
			} else if (type == Boolean.class) {
				properties.put(FieldPropertyKey.booleanProperty(name), value.getAsBoolean());
			} else if (type == Long.class) {
				properties.put(FieldPropertyKey.longProperty(name), value.getAsLong());
			} else {
				throw new IllegalStateException(
						MessageFormat.format("Unsupported type {0} of property \"{1}\"", type.getName(), name));
			}
		}
		return properties;
	}

	private JsonObject typeDescription(String identity, String label, @Nullable String description,
			Set<Class<?>> validFieldTypes, Set<Class<?>> validFieldComponentTypes) {
		JsonObject object = new JsonObject();
		object.addProperty(IDENTITY, identity);
		object.addProperty(LABEL, label);
		if (description != null) {
			object.addProperty(DESCRIPTION, description);
		}
		// Both arrays are always written, even when empty, because types() on read requires them.
		object.add(VALID_FIELD_TYPES, typeNames(validFieldTypes));
		object.add(VALID_FIELD_COMPONENT_TYPES, typeNames(validFieldComponentTypes));
		return object;
	}

	private JsonArray typeNames(Set<Class<?>> types) {
		JsonArray array = new JsonArray();
		for (Class<?> type : types) {
			array.add(typeMapper.getTypeNameFromJavaType(type));
		}
		return array;
	}

	private Set<Class<?>> types(JsonObject object, String name) {
		List<Class<?>> types = new ArrayList<>();
		// A missing array member gives null here and fails with a NullPointerException.
		for (JsonElement element : object.get(name).getAsJsonArray()) {
			types.add(typeMapper.getJavaTypeFromTypeName(element.getAsString()));
		}
		// Keeps the order of the array and drops repeated type names.
		return new LinkedHashSet<>(types);
	}
}
