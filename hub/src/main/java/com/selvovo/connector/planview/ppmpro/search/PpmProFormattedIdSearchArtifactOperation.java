/*
 * Looks up the entity with a given numeric ID within the chosen type. performSearch drops
 * non-numeric IDs without calling the server. Otherwise it builds a find request that matches the
 * type's ID field against the value and asks for the last-updated and title elements.
 * retrieveArtifactByFormattedId sends the request, passes each returned entity to accept, and
 * treats a not-found error as an empty result.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

import java.util.List;

/**
 * Search operation that returns an artifact based on the ID.
 */

public class PpmProFormattedIdSearchArtifactOperation extends PpmProAbstractSearchArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Override
	protected void performSearch(final SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
		final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		final String entityId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);

		// Long.parseLong only screens the text: "123" passes and "ABC-1" throws and yields no
		// results. The parsed number is discarded and the original string is sent.
		try {
			Long.parseLong(entityId);
		} catch (NumberFormatException e) {
			// we cannot parse the value, no reason to call the server
			return;
		}

		PpmProFindEntityRequest payload = new PpmProFindEntityRequest(type.getId());
		// getIdField resolves the type-specific ID field, so the value pair's key is whatever
		// identity that type's schema gives it.
		payload.addValuePair(getIdField(service, type).getIdentity(), entityId);
		payload.addFieldRequest(getLastUpdatedField(service, type).getIdentity());
		payload.addFieldRequest(getTitleField(service, type).getIdentity());

		retrieveArtifactByFormattedId(searchDefinition, visitor, payload);
	}

	private static Field<String> getIdField(ArtifactService service, ValueWithLabel type) {
		ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope();
		schemaScope.setAttribute(ArtifactFields.TYPE, type);
		return service.getArtifactSchema(schemaScope).getFieldChecked(PpmProFieldTemplates.ID);
	}

	private void retrieveArtifactByFormattedId(final SearchDefinition searchDefinition, final SearchResultVisitor visitor,
			PpmProFindEntityRequest payload) {
		try {
			List<PpmProEntityObject> results = soapClient.doCall(PpmProFindEntityResponse.class, payload)
					.getEntityObject();

			// These results are not sorted, unlike those of the collection and filter searches.
			for (PpmProEntityObject result : results) {
				accept(result, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
			}
		} catch (ArtifactNotFoundException e) {
			// an unknown ID yields no results
		}
	}
}
