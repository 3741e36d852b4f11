/*
 * Fetches the entities of the chosen type that match a predefined server filter, requesting the
 * last-updated and title elements. It then passes them to accept, newest first.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntitiesByFilterRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntitiesByFilterResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that performs a search by filter.
 */
public class PpmProFilterSearchArtifactOperation extends PpmProAbstractSearchArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Override
	protected void performSearch(final SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
		final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		// The filter is read through the field declared by the filter search definition, and only
		// its ID is sent on.
		final String filterId = searchDefinition.getAttributeChecked(PpmProDefineFilterSearchOperation.FILTER).getId();

		// Both the entity type ID and the filter ID go into the request; no filtering happens on
		// this side.
		PpmProGetEntitiesByFilterRequest payload = new PpmProGetEntitiesByFilterRequest(type.getId(), filterId);
		payload.addFieldRequest(getLastUpdatedField(service, type).getIdentity());
		payload.addFieldRequest(getTitleField(service, type).getIdentity());

		List<PpmProEntityObject> results = new ArrayList<>(soapClient.doCall(
				PpmProGetEntitiesByFilterResponse.class, payload).getEntityObject());

		final Field<Date> lastUpdatedField = getLastUpdatedField(service, type);

		// Sorting reads the last-updated element requested above for each result.
		List<PpmProEntityObject> sortedResults = PpmProEntityObjectSorter.sort(results, lastUpdatedField);

		for (PpmProEntityObject result : sortedResults) {
			// The type is read again from the search definition rather than reusing type.
			accept(result, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
		}
	}
}
