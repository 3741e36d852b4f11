/*
 * Builds the type field's options from the ClarizenTypes enum, one per constant, without any
 * remote call. The options are then sorted by label.
 */
package com.selvovo.connector.clarizen.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenListTypesOperation extends ListFieldOptionsOperation {

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The list has one entry for each enum constant, in declaration order, before sorting.
		return Arrays.asList(ClarizenTypes.values()).stream().map(ClarizenTypes::toValueWithLabel)
				.collect(Collectors.toList());
	}

	/**
	 * Sorting by label overrides the enum's declaration order in what callers see.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
