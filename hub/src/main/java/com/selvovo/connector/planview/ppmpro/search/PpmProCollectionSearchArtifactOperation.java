/*
 * Lists every entity of the chosen type from the SOAP service, requesting only the last-updated
 * and title elements. It then passes the results to accept, newest first.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that performs a search by retrieving all artifacts of given type.
 */
public class PpmProCollectionSearchArtifactOperation extends PpmProAbstractSearchArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Override
	protected void performSearch(final SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
		final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		// No value pair is added, unlike the formatted-ID search, so the type ID is the only
		// criterion in the request.
		PpmProFindEntityRequest payload = new PpmProFindEntityRequest(type.getId());
		payload.addFieldRequest(getLastUpdatedField(service, type).getIdentity());
		payload.addFieldRequest(getTitleField(service, type).getIdentity());

		List<PpmProEntityObject> results = new ArrayList<>(soapClient.doCall(PpmProFindEntityResponse.class, payload)
				.getEntityObject());

		Field<Date> lastUpdatedField = getLastUpdatedField(service, type);
		// Sorting parses each entity's last-updated element, which is why that field is requested
		// above.
		List<PpmProEntityObject> sortedResults = PpmProEntityObjectSorter.sort(results, lastUpdatedField);

		for (PpmProEntityObject result : sortedResults) {
			// The type is read again from the search definition; it is the same attribute already
			// held in type.
			accept(result, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
		}

	}

}
