/*
 * Joins the ids of a list of labelled values with commas and drops the labels; for example, ids x
 * and y give "x,y", and an empty list gives an empty string.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListOfValueWithLabelConverter implements ToModelValueConverter<List<ValueWithLabel>, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		return value.stream()
				.map(valueWithLabel -> valueWithLabel.getId())
				.collect(Collectors.joining(","));
	}

}
