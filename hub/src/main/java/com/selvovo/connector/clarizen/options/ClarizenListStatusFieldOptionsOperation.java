/*
 * Lists the allowed status values by reading the valid states from Clarizen's metadata
 * description. The type name in the URL comes from the {#$type} placeholder, which the client
 * fills in. The states are returned as plain strings wrapped as labelled values, in server order.
 */
package com.selvovo.connector.clarizen.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.clarizen.model.ClarizenMetadata;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenListStatusFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		ClarizenMetadata metadata = client.doGet("/metadata/describeMetadata?typeNames={#$type}", ClarizenMetadata.class);
		// The metadata is expected to contain exactly one entity description, whose valid states
		// become the options.
		List<String> validStates = metadata.getSingleEntityDescriptionChecked().getValidStates();
		
		// Each state string becomes one option.
		return ValueWithLabels.fromStrings(validStates);
	}

	/**
	 * Server order is kept because no ordering is applied.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
