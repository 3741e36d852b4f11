/*
 * Fetches the filters saved for the currently selected type with a single find-entity SOAP call.
 * It turns each returned entity into an option whose id is the entity id and whose label is its
 * summary field, sorted by label.
 */
package com.selvovo.connector.planview.ppmpro.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List all filters saved for a given search type, note that the entity altid is 57 regardless of the search type.
 */
public class PpmProListFiltersOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient soapClient;

	private static final String FILTER_TYPE_ID = "57";

	private static final String FILTER_ENTITY_TYPE_FIELD_ID = "5710";

	private static final String FILTER_SUMMARY_FIELD_ID = "5701";

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// getAttributeChecked requires TYPE to already be set in the context, since the query
		// below is keyed on it.
		ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);

		PpmProFindEntityRequest payload = new PpmProFindEntityRequest(FILTER_TYPE_ID);
		// Narrows the search to filters for the chosen type. For example, with Tasks selected this
		// sends field 5710 with value "5".
		payload.addValuePair(FILTER_ENTITY_TYPE_FIELD_ID, type.getId());
		List<PpmProEntityObject> results = soapClient.doCall(PpmProFindEntityResponse.class, payload)
				.getEntityObject();
		List<ValueWithLabel> filters = new ArrayList<>();
		for (PpmProEntityObject result : results) {
			// The entity id becomes the option value and field 5701 becomes its label. An empty
			// result yields an empty list, not null.
			filters.add(ValueWithLabel.create(result.getEntityId(), result.getElementValueById(FILTER_SUMMARY_FIELD_ID)));
		}

		return filters;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
