/*
 * Maps a request field's text onto an option of the target field. It looks the label up through
 * the options provider and creates the option if no label matches. Null or empty text gives null,
 * and the field value itself must be non-null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmRequestFieldValueToValueWithLabelConverter implements ToEntityValueConverter<RequestFieldValue, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, RequestFieldValue value) {
		if (!Strings.isNullOrEmpty(value.getStringValue())) {
			ValueWithLabel optionValue = provider.getOptions(entity, field)
					.getOrCreateByLabel(Preconditions.checkNotNull(value.getStringValue()));
			return optionValue;
		}
		return null;
	}

}
