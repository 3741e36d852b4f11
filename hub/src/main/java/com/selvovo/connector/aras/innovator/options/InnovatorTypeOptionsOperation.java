/*
 * Offers the Innovator item types that the connector supports as options for a list field.
 * listOptions fetches the keyed_name of every ItemType from the server, keeps only names matching
 * an id in NAME_TYPE_MAP and returns the matching labelled values. getOptionsOrdering orders them
 * by id.
 */
package com.selvovo.connector.aras.innovator.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorTypeOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	/**
	 * Built once at class load from every InnovatorTypes constant and keyed by the value's id;
	 * Collectors.toMap throws IllegalStateException if two constants share an id.
	 */
	private static final Map<String, ValueWithLabel> NAME_TYPE_MAP = Stream.of(InnovatorTypes.values())
			.map(InnovatorTypes::getType).collect(Collectors.toMap(ValueWithLabel::getId, t -> t));

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Fetch item types from Innovator
		InnovatorResponse response = restClient.createGet("/ItemType?$select=keyed_name", new Object[0])
				.execute(InnovatorResponse.class).getPayload();
		// Server item types with no entry in the map are dropped, so the result holds only types
		// that both the server has and the connector knows.
		return response.getValues().stream()
				.map(item -> item.getAttributeAsStringChecked("keyed_name"))
				.filter(itemName -> NAME_TYPE_MAP.containsKey(itemName)).map(itemName -> NAME_TYPE_MAP.get(itemName))
				.collect(ImmutableList.toImmutableList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}
}
