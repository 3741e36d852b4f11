/*
 * Builds one option per PlanviewReportedTimeIntegratedStatus constant, letting each constant
 * produce its own ValueWithLabel, and sorts the list by label, so adding a constant adds an
 * option.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.model.PlanviewReportedTimeIntegratedStatus;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewWorklogIntegratedStatusListOptionsOperation extends ListFieldOptionsOperation {

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// A new list is built on each call, in enum declaration order before label sorting.
		return Stream.of(PlanviewReportedTimeIntegratedStatus.values())
				.map(PlanviewReportedTimeIntegratedStatus::toValueWithLabel)
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
