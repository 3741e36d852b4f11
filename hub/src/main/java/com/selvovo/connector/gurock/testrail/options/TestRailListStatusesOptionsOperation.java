/*
 * Lists the statuses from the REST API as value/label options, drops entries without an id or
 * name, and keeps the order the server returns.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailOption;
import com.selvovo.connector.gurock.testrail.model.TestRailStatusOption;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListStatusesOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return fetchStatuses().stream().filter(this::isValid).map(TestRailStatusOption::toValueWithLabel)
				.collect(Collectors.toList());
	}

	private List<TestRailStatusOption> fetchStatuses() {
		return Arrays.asList(restClient.doGet("get_statuses", TestRailStatusOption[].class));
	}

	/**
	 * Takes the TestRailOption supertype, so it reads only the id and name that every option has.
	 */
	private boolean isValid(TestRailOption status) {
		return status.getId() != null && status.getName() != null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting is applied, so the order from get_statuses is kept as it is.
		return OptionsOrdering.none();
	}

}
