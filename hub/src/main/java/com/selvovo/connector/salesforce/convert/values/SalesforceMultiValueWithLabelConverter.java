/*
 * Maps a Salesforce multi-select picklist string to a list of labelled values and back, using a
 * semicolon as the separator in both directions.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.google.common.base.Splitter;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class SalesforceMultiValueWithLabelConverter
		implements
		ToEntityValueConverter<String, List<ValueWithLabel>>,
		ToModelValueConverter<List<ValueWithLabel>, String> {
	private static final String MULTI_PICKLIST_VALUE_DELIMITER = ";";

	@Override
	@Nullable
	public List<ValueWithLabel> toEntityValue(Entity parent, Field<List<ValueWithLabel>> field, String value) {
		// Guava's Splitter keeps empty pieces, so "A;;B" gives three strings, one of them empty,
		// and an empty value gives a single empty string.
		return ValueWithLabels.fromStrings(Splitter.on(MULTI_PICKLIST_VALUE_DELIMITER).split(value));
	}

	@Override
	@Nullable
	public String toModelValue(Entity parent, Field<List<ValueWithLabel>> field, List<ValueWithLabel> values) {
		// Only each value's id is written, so labels are dropped; [A, B] becomes "A;B" and an
		// empty list becomes an empty string.
		return values.stream().map(value -> value.getId()).collect(Collectors.joining(MULTI_PICKLIST_VALUE_DELIMITER));
	}

}
