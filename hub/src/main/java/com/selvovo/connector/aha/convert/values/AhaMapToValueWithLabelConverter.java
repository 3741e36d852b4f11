/*
 * Resolves a map-shaped value to a ValueWithLabel option by looking up its "id" entry with
 * getOrCreateById. The lookup runs among the options the injected provider gives for this entity
 * and field.
 */
package com.selvovo.connector.aha.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AhaMapToValueWithLabelConverter implements ToEntityValueConverter<Map<String, Object>, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity from, Field<ValueWithLabel> to, Map<String, Object> fromValue) {
		// Only "id" is read, so labels or other entries in the map play no part in the result.
		return provider.getOptions(from, to).getOrCreateById((String) fromValue.get("id"));
	}
}
