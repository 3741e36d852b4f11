/*
 * Offers a fixed choice between handling test steps as plain text or as separate test steps,
 * without querying the server.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaListTestStepsHandlingOptionsOperation extends ListFieldOptionsOperation {
	public final static ValueWithLabel TREAT_AS_STRING = ValueWithLabel.create("treat_as_string", "Treat as String");
	public final static ValueWithLabel TREAT_AS_TEST_STEPS = ValueWithLabel.create("treat_as_test_steps",
			"Treat as Test Steps");

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(TREAT_AS_STRING, TREAT_AS_TEST_STEPS);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No ordering keeps the declared order, string handling first, rather than sorting by
		// label.
		return OptionsOrdering.none();
	}
}
