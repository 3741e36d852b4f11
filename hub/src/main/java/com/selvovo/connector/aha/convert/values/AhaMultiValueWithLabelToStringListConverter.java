/*
 * Flattens a list of ValueWithLabel options into the list of their labels, keeping their order and
 * any duplicates.
 */
package com.selvovo.connector.aha.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class AhaMultiValueWithLabelToStringListConverter
		implements ToModelValueConverter<List<ValueWithLabel>, List<String>> {

	@Override
	@Nullable
	public List<String> toModelValue(Entity from, Field<List<ValueWithLabel>> to, List<ValueWithLabel> fromValue) {
		// An empty input gives an empty list, and a null element throws NullPointerException in
		// the method reference.
		return fromValue.stream().map(ValueWithLabel::getLabel).collect(Collectors.toList());
	}
}
