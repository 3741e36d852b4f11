/*
 * Converts a single-option field between a model map with "type" and "id" keys and a
 * ValueWithLabel. Inbound, the option is found or created by id among the field's options for the
 * entity. Outbound, the map holds the field's option-search-types property and the value's id.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaValueWithLabelConverter implements
		ToEntityValueConverter<Map<String, String>, ValueWithLabel>,
		ToModelValueConverter<ValueWithLabel, Map<String, String>> {

	@Inject
	private ArtifactOptionsProvider options;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity,
			Field<ValueWithLabel> field,
			Map<String, String> value) {
		// Only the map's "id" is read; the label comes from the field's options, and any other
		// keys are ignored.
		return options.getOptions(entity, field).getOrCreateById(value.get("id"));
	}

	@Override
	@Nullable
	public Map<String, String> toModelValue(Entity entity,
			Field<ValueWithLabel> field,
			ValueWithLabel value) {
		Map<String, String> entry = new HashMap<>();
		// The type comes from the field's property, not from the value, so every value of one
		// field is written with the same type.
		entry.put("type", field.getProperty(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES));
		entry.put("id", value.getId());
		return entry;
	}

}
