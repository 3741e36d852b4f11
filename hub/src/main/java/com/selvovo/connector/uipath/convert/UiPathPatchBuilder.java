/*
 * Builds a list of JSON Patch style replace operations from a collection of fields. build keeps
 * only writeable fields that carry neither the CONVERT_SEPARATELY nor the CUSTOM_FIELD property.
 * convertToModelValue appends one op/path/value map per kept field, in the collection's iteration
 * order.
 */
package com.selvovo.connector.uipath.convert;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.uipath.schema.UiPathFieldProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiPathPatchBuilder {

	private final ToModelValueConversion conversion;

	public UiPathPatchBuilder(ToModelValueConversion conversion) {
		super();
		this.conversion = conversion;
	}

	public List<Map<String, Object>> build(Collection<Field<?>> fields) {
		List<Map<String, Object>> payload = new ArrayList<>();

		fields.stream().filter(this::isUpdatedWithStandardPayload).filter(FieldPredicates.writeable())
				.forEach(field -> convertToModelValue(payload, field));

		return payload;
	}

	private boolean isUpdatedWithStandardPayload(Field<?> field) {
		// Returns false for a field with either property, leaving it out of this payload.
		return !field.hasProperty(UiPathFieldProperties.CONVERT_SEPARATELY)
				&& !field.hasProperty(UiPathFieldProperties.CUSTOM_FIELD);
	}

	private void convertToModelValue(List<Map<String, Object>> payload, Field<?> field) {
		Map<String, Object> fieldMap = new HashMap<>();

		fieldMap.put("value", conversion.convertValueOf(field).to(String.class));
		// Example: a field with identity Name gives path /Name, op replace and its value converted
		// to a string.
		fieldMap.put("path", "/" + field.getIdentity());
		fieldMap.put("op", "replace");

		payload.add(fieldMap);

	}
}
