/*
 * Adapts a map-shaped reference into a labelled value by looking up the artifact options for the
 * entity and field. It then hands both to a fresh creator, which resolves the identifier.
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

public class CodeBeamerValueWithLabelMapConverter implements ToEntityValueConverter<Map<String, Object>, ValueWithLabel> {

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, Map<String, Object> v3Map) {
		// Yields null when the map has neither a String "uri" nor a String "name" to use as the
		// id.
		return new CodeBeamerValueWithLabelCreator().createValueWithLabelFromMap(
				optionsProvider.getOptions(entity, field), v3Map);
	}

}
