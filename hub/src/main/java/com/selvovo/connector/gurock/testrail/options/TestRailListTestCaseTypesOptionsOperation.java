/*
 * Lists the test case types from the REST API as value/label options sorted by label, and skips
 * entries without an id or name.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailOption;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListTestCaseTypesOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return fetchTestCaseTypes().stream().filter(this::isValid).map(TestRailOption::toValueWithLabel)
				.collect(Collectors.toList());
	}

	private List<TestRailOption> fetchTestCaseTypes() {
		// The types come from one unpaged request, and its path has no project segment.
		return Arrays.asList(restClient.doGet("get_case_types", TestRailOption[].class));
	}

	private boolean isValid(TestRailOption template) {
		// An entry with a null id or name is left out, so every option has both parts.
		return template.getId() != null && template.getName() != null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
