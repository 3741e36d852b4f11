/*
 * Converts multi-select values between a comma-separated id string and a list of ValueWithLabel
 * options. Outbound, it joins each option id with commas. Inbound, it splits on commas and
 * resolves each id through the options the ArtifactOptionsProvider offers for the field.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorMultiListConverter implements ToEntityValueConverter<String, List<ValueWithLabel>>,
		ToModelValueConverter<List<ValueWithLabel>, String> {

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	public @Nullable String toModelValue(Entity workingCopy, Field<List<ValueWithLabel>> field,
			List<ValueWithLabel> values) {
		return convertToStrings(values);
	}

	private String convertToStrings(List<ValueWithLabel> values) {
		// E.g. options with ids a and b give "a,b"; an empty list gives the empty string.
		return values.stream().map(value -> value.getId()).collect(Collectors.joining(","));
	}

	@Override
	public @Nullable List<ValueWithLabel> toEntityValue(Entity workingCopy, Field<List<ValueWithLabel>> field,
			String values) {
		// Null or empty input gives an empty immutable list instead of one option with an empty
		// id.
		if (!Strings.isNullOrEmpty(values)) {
			return Arrays.asList(values.split(",")).stream()
					.map(value -> getOption(workingCopy, field, value)).collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	private ValueWithLabel getOption(Entity workingCopy, Field<List<ValueWithLabel>> field, String value) {
		// The options are fetched again for each id in the list.
		return provider.getOptions(workingCopy, field).getOrCreateById(value);
	}
}
