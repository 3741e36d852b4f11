/*
 * Supplies the two fixed worklog submission statuses, Approved then Entered, kept in that order
 * because no comparator is applied.
 */
package com.selvovo.connector.planview.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewListWorklogSubmissionStatuses extends ListFieldOptionsOperation {

	/**
	 * Public so other code can refer to the same two options that listOptions returns.
	 */
	public static final ValueWithLabel APPROVED = ValueWithLabel.create("Approved");
	public static final ValueWithLabel ENTERED = ValueWithLabel.create("Entered");

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(APPROVED, ENTERED);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
