/*
 * Looks up a single QA Complete artifact by its formatted ID within the chosen project and type.
 * Any hit is passed to the visitor through the shared accept method.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteRetrieveArtifact;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform a search based on formatted id.
 */
public class QaCompleteFormattedIdSearchArtifactOperation extends QaCompleteSearchArtifactOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(QaCompleteFormattedIdSearchArtifactOperation.class);

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		// The formatted ID must parse as a long. "42" yields 42 and one GET request, while a
		// non-numeric value such as "AB-1" yields null, so nothing is reported and the server is
		// not called.
		Long id = Longs.tryParse(searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID));
		if (id != null) {
			try {
				String url = new QaCompleteUrl().forArtifact(project.getId(), type.getId(), id);
				// result of GET is an artifact
				QaCompleteRetrieveArtifact result = restClient.doGet(url, QaCompleteRetrieveArtifact.class);
				// The single artifact is wrapped in a one-element list so it goes through the same
				// conversion as paged results.
				accept(ImmutableList.of(result), project, type, visitor);
			} catch (ArtifactNotFoundException e) {
				// A missing artifact is not treated as an error here; it is logged at debug level
				// and the visitor receives no result.
				LOGGER.debug("No artifact found with formatted id: " + id, e);
			}
		}
	}
}
