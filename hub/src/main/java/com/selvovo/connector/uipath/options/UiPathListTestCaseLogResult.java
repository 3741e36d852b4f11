/*
 * Offers the fixed results of a test case log as options, built from the enum constants with their
 * status tags and sorted by label, with no request made.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathListTestCaseLogResult extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> fieldScope) {
		// Each option keeps the test status tag of its constant, for example Passed tagged as
		// passed.
		return ValueWithLabels.fromObjects(UiPathTestCaseLogResult.values());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> fieldScope) {
		return OptionsOrdering.byLabel();
	}
}
