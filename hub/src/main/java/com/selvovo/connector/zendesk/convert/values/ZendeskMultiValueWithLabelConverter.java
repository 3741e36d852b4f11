/*
 * Converts between a comma-separated string of ids and a list of labelled values, in both
 * directions.
 */
package com.selvovo.connector.zendesk.convert.values;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class ZendeskMultiValueWithLabelConverter implements ToEntityValueConverter<String, List<ValueWithLabel>>,
		ToModelValueConverter<List<ValueWithLabel>, String> {

	@Override
	@Nullable
	public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field, String value) {
		// A null or empty string yields an empty list; splitting "" would otherwise produce one
		// empty entry.
		if (Strings.isNullOrEmpty(value)) {
			return Collections.emptyList();
		}
		return ValueWithLabels.fromStrings(split(value));
	}

	private List<String> split(String value) {
		// Entries are not trimmed, so "a, b" gives "a" and " b".
		return Splitter.on(',').splitToList(value);
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> values) {
		// Joins only the ids; for example ids a and b give "a,b", and an empty list gives "".
		return values.stream().map(value -> value.getId()).collect(Collectors.joining(","));
	}

}
