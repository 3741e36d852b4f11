/*
 * Accepts a reference of unknown shape and dispatches on its runtime type. Maps go through the
 * creator with the field's artifact options, a String is used whole as the id, and any other
 * value, such as a number, gives null.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * References may be represented either as maps or as a "uri" string.
 */
public class CodeBeamerValueWithLabelObjectConverter implements ToEntityValueConverter<Object, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, Object object) {
		if (object instanceof Map) {
			return new CodeBeamerValueWithLabelCreator().createValueWithLabelFromMap(
					optionsProvider.getOptions(entity, field), (Map<?, ?>) object);
		}
		// The string is passed as-is, with no "uri" or "name" lookup on this branch.
		if (object instanceof String) {
			return optionsProvider.getOptions(entity, field).getOrCreateById((String) object);
		}
		return null;
	}

}
