/*
 * Converts a list of schema fields into a map keyed by each field's identity, with values shaped
 * for the remote model. convertToAttributeMap walks the fields in order. Each field is checked
 * against the simple-type table first and then against the collection component-type set, and a
 * field matching neither is left out of the map. Every value is produced through the shared
 * ToModelValueConversion.
 */
package com.selvovo.connector.hp.nga.convert;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaToModelConverter {
	/**
	 * Gives the class each declared field type is converted to; rich text and dates become
	 * strings, while labelled values, persons and links become string-to-string maps.
	 */
	private static final Map<Class<?>, Class<?>> ENTITY_FIELD_TYPE_TO_REPO_MODEL_TYPE = ImmutableMap
			.<Class<?>, Class<?>> builder() //
			.put(Boolean.class, Boolean.class) //
			.put(String.class, String.class) //
			.put(RichText.class, String.class) //
			.put(Date.class, String.class) //
			.put(Long.class, Long.class) //
			.put(ValueWithLabel.class, Map.class) //
			.put(PersonHandle.class, Map.class) //
			.put(ArtifactLink.class, Map.class) //
			.put(ContainerLink.class, Map.class) //
			.build();

	/**
	 * Component types of collection fields that are converted as maps of String to Object; a field
	 * whose own type is in the table above never reaches this check.
	 */
	private static final Set<Class<?>> ENTITY_FIELD_COMPONENT_TYPE_TO_REPO_MODEL_TYPE = ImmutableSet
			.of(ValueWithLabel.class, ArtifactLink.class);

	private final ToModelValueConversion conversion;
	private final List<Field<?>> fields;

	HpNgaToModelConverter(ToModelValueConversion conversion, List<Field<?>> fields) {
		this.conversion = conversion;
		this.fields = fields;
	}

	Map<String, Object> convertToAttributeMap() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// HashMap.put replaces existing keys, so if two fields share an identity the later one's
		// value wins.
		fields.stream().forEach(field -> convertToAttribute(field, attributes));

		return attributes;
	}

	private void convertToAttribute(Field<?> field, Map<String, Object> attributes) {
		String identity = field.getIdentity();
		if (isSupportedType(field)) {
			attributes.put(identity, convertToSimpleAttribute(field));
		} else if (isSupportedCollectionType(field)) {
			attributes.put(identity, convertToCollectionAttribute(field));
		}
	}

	private boolean isSupportedType(Field<?> field) {
		return ENTITY_FIELD_TYPE_TO_REPO_MODEL_TYPE.containsKey(field.getType());
	}

	private @Nullable Object convertToSimpleAttribute(Field<?> field) {
		Class<?> targetClass = ENTITY_FIELD_TYPE_TO_REPO_MODEL_TYPE.get(field.getType());
		if (Map.class.equals(targetClass)) {
			Map<String, String> value = conversion.convertValueOf(field).toMapOf(String.class, String.class);
			// An empty map is stored as null, so the identity key is still present in the result
			// but holds no value.
			return value.isEmpty() ? null : value;
		}

		return conversion.convertValueOf(field).to(targetClass);
	}

	private boolean isSupportedCollectionType(Field<?> field) {
		return ENTITY_FIELD_COMPONENT_TYPE_TO_REPO_MODEL_TYPE.contains(field.getComponentType());
	}

	private Object convertToCollectionAttribute(Field<?> field) {
		return conversion.convertValueOf(field).toMapOf(String.class, Object.class);
	}

}
