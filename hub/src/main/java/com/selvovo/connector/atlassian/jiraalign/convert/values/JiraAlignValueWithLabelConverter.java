package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts JiraAlign values to {@link ValueWithLabel}s from the field's options. No value is returned when the value is
 * empty or a required field that the field depends on is empty.
 */
public class JiraAlignValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
		Field<?> dependentField = field.dependsOn();
		// Without a required parent value the options cannot be resolved, so no value is returned.
		if (isRequiredDependentFieldEmpty(entity, dependentField) || Strings.isNullOrEmpty(value)) {
			return null;
		}
		// Unknown IDs still yield an option, created from the ID.
		return provider.getOptions(entity, field).getOrCreateById(value);
	}

	private boolean isRequiredDependentFieldEmpty(Entity entity, @Nullable Field<?> dependentField) {
		return dependentField != null && dependentField.isRequired() && entity.isAttributeEmpty(dependentField);
	}
}
