/*
 * Lists the picklist values of a field by asking Clarizen's metadata service to describe the
 * entity that the field references. Invalid entries are dropped, duplicates are removed, and the
 * server's order is kept.
 */
package com.selvovo.connector.clarizen.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenMetadata;
import com.selvovo.connector.clarizen.model.ClarizenPickups;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The field's REFERENCED_ENTITY property fills the typeNames placeholder, so each field
		// needs that property set for the request to be built.
		ClarizenMetadata clarizenMetadata = client
				.createGet("/metadata/describeEntities?typeNames={referencedEntity}",
						field.getPropertyChecked(ClarizenFieldProperties.REFERENCED_ENTITY))
				.execute(ClarizenMetadata.class).getPayload();


		// The response is expected to describe a single entity. Pickups that report themselves
		// invalid are skipped, and distinct() removes repeated values by equality after
		// conversion, keeping the first one seen.
		return clarizenMetadata.getSingleEntityDescriptionChecked().getAvailableOptions().stream()
				.filter(clarizenPickup -> clarizenPickup.isValid()).map(ClarizenPickups::toValueWithLabel)
				.distinct().collect(Collectors.toList());
	}

	/**
	 * No reordering is applied, so options appear in the order the metadata returned them.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
