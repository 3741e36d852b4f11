package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter that converts the ids of a list of value with labels into a comma-separated String.
 */
public class IntegrityStringListValueWithLabelConverter implements ToModelValueConverter<List<ValueWithLabel>, String> {

	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		// Ids only, comma-joined without spaces; labels are dropped. An empty list gives "".
		return value.stream().map(vl -> vl.getId()).collect(Collectors.joining(","));
	}

}
