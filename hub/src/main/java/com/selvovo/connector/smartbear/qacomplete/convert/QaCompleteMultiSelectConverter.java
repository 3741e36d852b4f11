/*
 * Converts a multi-select value between a list of ValueWithLabel and the single string QA Complete
 * uses, in which values are separated by a comma and a space.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteMultiSelectConverter
		implements ToModelValueConverter<List<ValueWithLabel>, String>,
		ToEntityValueConverter<String, List<ValueWithLabel>> {

	@Override
	public @Nullable
	String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		// Only ids are kept and labels are dropped. Example: values with ids A and B give "A, B",
		// and an empty list gives "".
		return Joiner.on(", ").join(value.stream().map(ValueWithLabel::getId).collect(Collectors.toList()));
	}

	@Override
	public @Nullable
	List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field, String value) {
		// An empty string has to be caught first, because splitting it would give one empty item
		// instead of none.
		if ("".equals(value)) {
			return ImmutableList.of();
		}
		// The split is only on a comma followed by a space, so "A,B" stays a single value "A,B".
		List<String> values = Arrays.asList(value.split(", "));
		return values.stream().map(v -> ValueWithLabel.create(v)).collect(Collectors.toList());
	}

}
