/*
 * Lists a field's choices by asking the server for the values of that field, turning each returned
 * entry into an option and keeping the server's order. The lookup is split into its own method so
 * the resolution subclass can fetch and then filter the same list.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaValueOptionsApiListResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Determine the list options of the specified field by fetching from Bugzilla.
 */
public class BugzillaListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return getOptionsFromServer(field);
	}

	/**
	 * Fills the field identity into the path, for example identity "priority" gives
	 * "/field/bug/priority/values". The response payload is streamed and each entry becomes an
	 * option, in server order.
	 */
	List<ValueWithLabel> getOptionsFromServer(Field<?> field) {
		BugzillaValueOptionsApiListResponse response = client.createGet("/field/bug/{fieldIdentity}/values",
				field.getIdentity()).execute(BugzillaValueOptionsApiListResponse.class).getPayload();
		return response.getStream().map(ValueWithLabel::create).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
