/*
 * Builds the type-field options locally from the AhaTypes enum constants, one option per constant,
 * ordered by label.
 */
package com.selvovo.connector.aha.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.model.AhaTypes;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists values for the type field, taken from the AhaTypes constants.
 *
 */
public class AhaListTypesOperation extends ListFieldOptionsOperation {

	/**
	 * Needs no remote call; the result depends only on the enum.
	 */
	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Adding an AhaTypes constant adds an option here with no other change.
		return Arrays.asList(AhaTypes.values()).stream()
				.map(AhaTypes::toValueWithLabel)
				.collect(Collectors.toList());
	}

	/**
	 * Constant declaration order does not decide display order.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
