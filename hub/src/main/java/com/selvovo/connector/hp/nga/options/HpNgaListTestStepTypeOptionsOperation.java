/*
 * Offers a fixed set of three test step types, each an id paired with a display label, without
 * querying the server.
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

public class HpNgaListTestStepTypeOptionsOperation extends ListFieldOptionsOperation {
	public final static ValueWithLabel TEST_STEP = ValueWithLabel.create("test_step", "Step");
	public final static ValueWithLabel VALIDATION_STEP = ValueWithLabel.create("validation_step", "Validation Step");
	public final static ValueWithLabel CALL_STEP = ValueWithLabel.create("call_step", "Call Step");

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(TEST_STEP, VALIDATION_STEP, CALL_STEP);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No ordering keeps the declared order, Step, Validation Step, Call Step, instead of
		// sorting by label.
		return OptionsOrdering.none();
	}
}
