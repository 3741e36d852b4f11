/*
 * Builds a key-to-value payload map from a collection of schema fields. Synthetic fields and
 * fields flagged as custom are skipped; each remaining field is keyed by its convert-value-to
 * property, or else its identity, and its value is converted to a String through the model
 * conversion.
 */
package com.selvovo.connector.trello.convert;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloFieldProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloToPayloadConverter {

	/**
	 * Field property naming the payload key a field's value goes under, in place of the field
	 * identity.
	 */
	public static final FieldPropertyKey<String> CONVERT_VALUE_TO = FieldPropertyKey
			.stringProperty("convert-value-to");

	private final ToModelValueConversion conversion;

	private final Collection<Field<?>> fields;

	public TrelloToPayloadConverter(ToModelValueConversion forModelConversion,
			Collection<Field<?>> fields) {
		conversion = forModelConversion;
		this.fields = fields;
	}

	public Map<String, Object> createPayloadMap() {
		Map<String, Object> payloadMap = new HashMap<String, Object>();
		fields.stream()
			.filter(TrelloFieldProperties::fieldIsNotSynthetic)
			.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true)))
			.forEach(field -> payloadMap.put(convertToModelKey(field), convertToModelValue(field)));
		return payloadMap;

	}

	private String convertToModelKey(Field<?> field) {
		return MoreObjects.firstNonNull(field.getProperty(CONVERT_VALUE_TO), field.getIdentity());
	}

	@Nullable
	private Object convertToModelValue(Field<?> field) {
		return conversion.convertValueOf(field).to(String.class);

	}

}
