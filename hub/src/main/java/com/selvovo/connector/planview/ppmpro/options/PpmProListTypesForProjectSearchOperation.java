package com.selvovo.connector.planview.ppmpro.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Type options for the project search type: it returns only the Tasks type, because that search
 * lists the tasks within the selected project. With a single entry, the label ordering has no
 * effect.
 */
public class PpmProListTypesForProjectSearchOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(PpmProListTypesOperation.TASKS_TYPE);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
