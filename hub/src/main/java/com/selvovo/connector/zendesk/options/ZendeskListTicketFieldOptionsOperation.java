package com.selvovo.connector.zendesk.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;
import com.selvovo.connector.zendesk.model.ZendeskTicketFieldResponse;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Fetches the options of one ticket field from the server by the field's id. It keeps the server's
 * order, reversed for priority fields. Other operations reuse it: the status list extends it, and
 * the binder uses it as the fallback for option fields.
 */
public class ZendeskListTicketFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Blocking
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

		// The {id} placeholder is filled from the PROPERTY_ID value stored on the schema field.
		RestRequest request = restClient.createGet("/ticket_fields/{id}.json",
				field.getPropertyChecked(ZendeskTicketField.PROPERTY_ID));
		RestResponse<ZendeskTicketFieldResponse> response = request.execute(ZendeskTicketFieldResponse.class);
		List<ZendeskTicketField> ticketFields = response.getPayload().getFields();
		if (!ticketFields.isEmpty()) {
			// The single-field endpoint yields at most one field, so the first entry holds the
			// options.
			List<ValueWithLabel> options = ticketFields.get(0).getFieldOptions();
			if (ArtifactFields.PRIORITY.equals(field.getFieldTemplate())) {
				// Priorities are offered in the reverse of the returned order
				return Lists.reverse(options);
			}
			return options;
		}
		// An empty reply yields null, not an empty list.
		return null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting, so the server order, or the reversed priority order, reaches the user
		// unchanged.
		return OptionsOrdering.none();
	}

}
