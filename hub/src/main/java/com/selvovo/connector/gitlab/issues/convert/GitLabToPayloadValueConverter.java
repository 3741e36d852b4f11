/*
 * Builds a request payload map from fields. Each field not flagged exclude-from-payload becomes
 * one entry, keyed by its payload-value property or else by its identity. Its value is converted
 * through ToModelValueConversion: assignees become a list of strings, and every other field
 * becomes a single string.
 */
package com.selvovo.connector.gitlab.issues.convert;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabToPayloadValueConverter {
	public static final FieldPropertyKey<Boolean> EXCLUDE = FieldPropertyKey.booleanProperty("exclude-from-payload");
	public static final FieldPropertyKey<String> CONVERT_VALUE_TO = FieldPropertyKey.stringProperty("payload-value");

	private final ToModelValueConversion conversion;
	private final Collection<Field<?>> fields;

	public GitLabToPayloadValueConverter(ToModelValueConversion forModelConversion, Collection<Field<?>> fields) {
		this.conversion = forModelConversion;
		this.fields = fields;
	}

	public Map<String, Object> createPayloadMap() {
		Map<String, Object> payloadMap = new HashMap<>();
		fields.stream()
				.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(EXCLUDE, true)))
				.forEach(field -> payloadMap.put(convertToModelKey(field), convertToModelValue(field)));
		return payloadMap;
	}

	private String convertToModelKey(Field<?> field) {
		return MoreObjects.firstNonNull(field.getProperty(CONVERT_VALUE_TO), field.getIdentity());
	}

	@Nullable
	private Object convertToModelValue(Field<?> field) {
		if (GitLabFields.ASSIGNEES.equals(field)) {
			return conversion.convertValueOf(field).toListOf(String.class);
		}

		return conversion.convertValueOf(field).to(String.class);
	}


}
