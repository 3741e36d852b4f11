/*
 * Lists the priorities fetched from the REST API as value/label options, drops entries without an
 * id or name, and orders them by their priorityOrder property.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailPriority;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListPrioritiesOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Key that the comparator below reads from each option to get its order value.
	 */
	public static final String PROPERTY_ORDER = "priorityOrder";

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return fetchPriorities().stream().filter(this::isValid).map(TestRailPriority::toValueWithLabel)
				.collect(Collectors.toList());
	}

	private List<TestRailPriority> fetchPriorities() {
		return Arrays.asList(restClient.doGet("get_priorities", TestRailPriority[].class));
	}

	private boolean isValid(TestRailPriority priority) {
		// Entries missing either value are left out rather than turned into options without an id
		// or label.
		return priority.getId() != null && priority.getName() != null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return compareByOrderProperty();
	}

	private Comparator<ValueWithLabel> compareByOrderProperty() {
		// The arguments are swapped, so the order is descending: an option with order 3 comes
		// before one with order 1.
		return (vwl1, vwl2) -> vwl2.getProperty(PROPERTY_ORDER).compareTo(vwl1.getProperty(PROPERTY_ORDER));
	}

}
