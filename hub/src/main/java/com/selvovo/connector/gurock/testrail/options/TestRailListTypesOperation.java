/*
 * Offers a fixed set of five artifact types (section, test case, test result, test suite and test)
 * with no REST call, sorted by label.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListTypesOperation extends ListFieldOptionsOperation {

	/**
	 * These values are built once at class load and shared by every call, since the set never
	 * changes.
	 */
	private static final ValueWithLabel SECTION_TYPE = TestRailType.SECTION.toValueWithLabel();
	private static final ValueWithLabel TEST_CASE_TYPE = TestRailType.TEST_CASE.toValueWithLabel();
	private static final ValueWithLabel TEST_RESULT_TYPE = TestRailType.TEST_RESULT.toValueWithLabel();
	private static final ValueWithLabel TEST_SUITE_TYPE = TestRailType.TEST_SUITE.toValueWithLabel();
	private static final ValueWithLabel TEST_TYPE = TestRailType.TEST.toValueWithLabel();

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Returns a fresh unmodifiable list on each call.
		return ImmutableList.of(SECTION_TYPE, TEST_CASE_TYPE, TEST_RESULT_TYPE, TEST_SUITE_TYPE, TEST_TYPE);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
