package com.selvovo.artifacts.rest.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Handles classes with a {@link DynamicAttributes} field: on reading, every JSON property that no declared field
 * takes goes into that map; on writing, the map's entries become properties of the object (declared fields win).
 */
public class DynamicAttributesTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	@Nullable
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Only the first annotated field is used, and the class itself is searched before its
		// superclasses.
		Field mapField = findDynamicAttributesField(type.getRawType());
		if (mapField == null) {
			// Returning null lets Gson try the next factory for types without such a field.
			return null;
		}
		mapField.setAccessible(true);
		// The delegate is the adapter Gson would use without this factory, so calling it does not
		// recurse back here.
		TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
		Set<String> declaredNames = declaredNames(gson, type.getRawType(), mapField);
		String mapName = serializedName(gson, mapField);
		return new TypeAdapter<T>() {

			@Override
			public void write(JsonWriter out, @Nullable T value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				JsonElement tree = delegate.toJsonTree(value);
				if (tree.isJsonObject()) {
					JsonObject object = tree.getAsJsonObject();
					// The delegate wrote the map as a nested property. That property is dropped
					// and the map's entries are merged in below.
					object.remove(mapName);
					Map<?, ?> attributes = (Map<?, ?>) get(mapField, value);
					if (attributes != null) {
						for (Map.Entry<?, ?> entry : attributes.entrySet()) {
							String name = String.valueOf(entry.getKey());
							// has() is false for fields the delegate left out, such as null fields
							// when nulls are not serialized, so an attribute of that name is
							// written in their place.
							if (!object.has(name)) {
								object.add(name, gson.toJsonTree(entry.getValue()));
							}
						}
					}
				}
				elements.write(out, tree);
			}

			@Override
			@Nullable
			public T read(JsonReader in) throws IOException {
				// The value is read as a tree once, so both the delegate and the attribute scan
				// can use it.
				JsonElement tree = elements.read(in);
				if (tree.isJsonNull()) {
					return null;
				}
				T value = delegate.fromJsonTree(tree);
				if (value != null && tree.isJsonObject()) {
					Map<String, Object> attributes = new LinkedHashMap<>();
					for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
						// For example, {"id":1,"x":2} with a declared field id gives the map
						// {x=2}. Alternate names count as declared.
						if (!declaredNames.contains(entry.getKey())) {
							// Values take Gson's generic forms; with default settings, objects
							// become maps and numbers become Double.
							attributes.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
						}
					}
					set(mapField, value, attributes);
				}
				return value;
			}
		};
	}

	@Nullable
	private static Field findDynamicAttributesField(Class<?> type) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(DynamicAttributes.class)) {
					return field;
				}
			}
		}
		return null;
	}

	private static Set<String> declaredNames(Gson gson, Class<?> type, Field mapField) {
		Set<String> names = new HashSet<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static and transient fields are skipped, matching Gson's default exclusions, so
				// a property with such a name goes into the map.
				if (field.equals(mapField) || Modifier.isStatic(field.getModifiers())
						|| Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				names.add(serializedName(gson, field));
				SerializedName annotation = field.getAnnotation(SerializedName.class);
				if (annotation != null) {
					for (String alternate : annotation.alternate()) {
						names.add(alternate);
					}
				}
			}
		}
		return names;
	}

	private static String serializedName(Gson gson, Field field) {
		SerializedName annotation = field.getAnnotation(SerializedName.class);
		return annotation != null ? annotation.value() : gson.fieldNamingStrategy().translateName(field);
	}

	@Nullable
	private static Object get(Field field, Object target) {
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fills the existing map when there is one (the field may be final), otherwise sets a new one.
	 */
	@SuppressWarnings("unchecked")
	private static void set(Field field, Object target, Map<String, Object> attributes) {
		try {
			Object current = field.get(target);
			// Refilling the existing map keeps the same instance, which a final field requires.
			if (current instanceof Map) {
				try {
					((Map<String, Object>) current).clear();
					((Map<String, Object>) current).putAll(attributes);
					return;
				} catch (UnsupportedOperationException e) {
					// immutable map: replaced below
				}
			}
			field.set(target, attributes);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
