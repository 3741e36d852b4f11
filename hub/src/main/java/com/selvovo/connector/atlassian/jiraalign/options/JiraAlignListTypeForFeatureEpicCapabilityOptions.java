/*
 * Offers five fixed type options, ids "1" to "5" labelled Business through Supporting, and orders
 * them by id rather than label so they keep that sequence.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListTypeForFeatureEpicCapabilityOptions extends ListFieldOptionsOperation {

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The field argument is ignored, and every call returns the same immutable list.
		return ImmutableList.of(
			ValueWithLabel.create("1", "Business"),
			ValueWithLabel.create("2", "Enabler"),
			ValueWithLabel.create("3", "Non Functional"),
			ValueWithLabel.create("4", "Architectural"),
			ValueWithLabel.create("5", "Supporting"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
