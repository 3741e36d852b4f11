/*
 * Turns artifact field values into plain model values for card update requests, all through one
 * wrapped ToModelValueConversion. convertValue sets the shape: multi-value fields become string
 * lists, numeric fields keep their numeric type, and all others become strings. Custom fields are
 * wrapped with their identity, and planning increment fields are merged into one id list.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.leankit.model.LeanKitCustomFieldValue;
import com.selvovo.connector.leankit.schema.LeanKitFieldProperties;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitToModelConversion {
	private final ToModelValueConversion conversion;

	public LeanKitToModelConversion(ToModelValueConversion toModelConversion) {
		this.conversion = toModelConversion;
	}

	/**
	 * Covers every custom field in the artifact schema, changed or not, so the result is the whole
	 * custom field list.
	 */
	public List<Object> convertCustomFieldValues(ArtifactDelta delta) {
		return FieldIterable.from(delta.toArtifact().getSchema().getFields())
				.filter(LeanKitFieldProperties.isCustomField())
				.toSet().stream()
				.map(field -> new LeanKitCustomFieldValue(field.getIdentity(), convertValue(field)))
				.collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	public List<Object> convertPlanningIncrements(ArtifactDelta delta) {
		return FieldIterable.from(delta.toArtifact().getSchema().getFields())
				.filter(LeanKitFieldProperties.isPlanningIncrement()).stream()
				.map(field -> (List<String>) convertValue(field))
				.flatMap(value -> value.stream()).collect(Collectors.toList());
	}

	@SuppressWarnings("boxing")
	@Nullable
	public Object convertValue(Field<?> field) {
		ToModelValue fieldValue = conversion.convertValueOf(field);
		Object value;
		// E.g. a multi-value field gives a List<String>, an Integer field stays an Integer, and a
		// date field becomes a String.
		if (field.isMultiValue()) {
			value = fieldValue.toListOf(String.class);
		} else if (Number.class.isAssignableFrom(field.getType())) {
			value = fieldValue.to(field.getType());
		} else {
			value = fieldValue.to(String.class);
		}
		return value;
	}
}
