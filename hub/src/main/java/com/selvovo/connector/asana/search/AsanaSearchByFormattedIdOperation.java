/*
 * Looks up a single resource by its formatted ID and produces at most one search result.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.model.AsanaFormattedId;
import com.selvovo.connector.asana.model.AsanaResourceType;
import com.selvovo.connector.asana.model.AsanaTask;

import java.util.function.Consumer;

import javax.inject.Inject;

public class AsanaSearchByFormattedIdOperation extends AsanaSearchArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
		String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// If no resource type or no gid can be parsed from the formatted ID, the search ends with
		// no request and no result.
		AsanaFormattedId.getResourceType(formattedId).ifPresent(
				type -> AsanaFormattedId.getGid(formattedId).ifPresent(retrieveAndThenAccept(type, visitor)));
	}

	private Consumer<Long> retrieveAndThenAccept(AsanaResourceType type,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		return gid -> {
			try {
				// The type fills the placeholder before a literal s, so the path names that type's
				// collection. Only name, modified_at and resource_type are requested, matching
				// what toBuilder reads.
				AsanaData.AsanaDataTask dataTask = restClient
						.createGet("/{type}s/{gid}?opt_fields=name,modified_at,resource_type", type, gid)
						.execute(AsanaData.AsanaDataTask.class).getPayload();
				// Whatever the type, the reply is decoded as a task payload.
				AsanaTask task = dataTask.getData();
				visitor.accept(toBuilder(task));
			} catch (ArtifactNotFoundException ex) {
				// a missing resource yields no search result
			}
		};
	}
}
