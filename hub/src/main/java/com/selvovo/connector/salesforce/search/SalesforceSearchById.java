/*
 * Fetches a single object by type and id with a direct GET on its sobjects resource, and gives the
 * visitor at most one partial artifact.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.text.MessageFormat;

public class SalesforceSearchById extends SalesforceSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		String typeId = getArtifactType(searchDefinition).getId();
		String artifactId = searchDefinition.getAttributeChecked(SalesforceFieldTemplates.ID);

		SalesforceObject searchResult = null;
		try {
			// MessageFormat inserts type and id as given, so type Account with id X requests
			// /sobjects/Account/X.
			searchResult = client.doGet(MessageFormat.format("/sobjects/{0}/{1}", typeId, artifactId),
					SalesforceObject.class);
		} catch (ArtifactNotFoundException e) {
			// an unknown id yields no search result
		}
		if (searchResult != null) {
			PartialArtifactBuilder builder = createAndPopulatePartialArtifactBuilder(searchResult, searchDefinition);
			// The ID attribute is set from the fetched object's own id, on top of what the shared
			// builder population fills in.
			builder.setAttribute(SalesforceFieldTemplates.ID, searchResult.getId());
			visitor.accept(builder);
		}
	}

}
