/*
 * Converts between a bracketed, comma-separated string of option IDs and a list of labelled
 * values, using QaSymphonyMultiValueConverter for splitting and joining. Each ID is resolved
 * against the options that the injected provider holds for the entity and field.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyMultiSelectConverter extends QaSymphonyMultiValueConverter<ValueWithLabel> implements
		ToEntityValueConverter<String, List<ValueWithLabel>>, ToModelValueConverter<List<ValueWithLabel>, String> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	protected ValueWithLabel convertToTypeValue(Entity entity, Field<List<ValueWithLabel>> field, String id) {
		// The options are fetched per entity and field, so the same ID can resolve differently for
		// different fields.
		return provider.getOptions(entity, field).getOrCreateById(id.trim());
	}

	@Override
	protected String convertToString(ValueWithLabel value) {
		// Only the option ID is written back, so labels never reach the model string.
		return value.getId();
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		return toModelValue(value);
	}

}
