/*
 * Resolves a string to a ValueWithLabel option from the options that the injected provider
 * supplies for the entity and field. Null or empty strings give null.
 */
package com.selvovo.connector.aha.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.schema.AhaFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AhaStringToValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	public @Nullable
	ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field,
			String value) {
		
		if (Strings.isNullOrEmpty(value)) {
			// no blank option is created for an empty value
			return null;
		}
		// Visibility fields match the incoming string against option labels. Every other field
		// matches it against option ids. The getOrCreate calls return the option that matches the
		// string, so the choice of method decides which property of the option is compared.
		if (AhaFieldTemplates.VISIBILITY.equals(field.getFieldTemplate())) {
			return provider.getOptions(entity, field).getOrCreateByLabel(value);
		} else {
			return provider.getOptions(entity, field).getOrCreateById(value);
		}
	};

}
