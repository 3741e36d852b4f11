/*
 * Supplies the selectable options of a Project Server custom field. It reads the field's id
 * property, fetches that field's lookup entries over REST in the server's SortIndex order, and
 * converts them to value/label pairs. The list is not re-sorted, so the server order is what users
 * see.
 */
package com.selvovo.connector.microsoft.projectserver.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.microsoft.projectserver.model.rest.LookupEntriesResponse;
import com.selvovo.connector.microsoft.projectserver.model.rest.LookupEntry;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerListLookupEntriesOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromObjects(retrieveLookupEntries(getUid(field)));
	}

	private static UUID getUid(Field<?> field) {
		// The property must hold a UUID string, because UUID.fromString throws
		// IllegalArgumentException on any other text.
		return UUID.fromString(field.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD_ID));
	}

	private List<LookupEntry> retrieveLookupEntries(UUID id) {
		return client
				.createGet("/ProjectServer/CustomFields('{id}')/LookupEntries?$orderBy=SortIndex", id)
				.execute(LookupEntriesResponse.class).getPayload().getLookupEntries();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// None keeps the SortIndex order requested in the query. Sorting by label here would
		// discard the order defined on the server.
		return OptionsOrdering.none();
	}
}
