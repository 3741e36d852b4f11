/*
 * Looks up a single item by its formatted ID through the v3 REST API and, when it is found,
 * reports it as the only search result. An invalid ID and an item the server reports as missing
 * both end with no result passed to the visitor rather than with an error.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPartialArtifactBuilder;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerV3ItemFormattedIdSearchOperation extends SearchArtifactOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerV3ItemFormattedIdSearchOperation.class);

	@Inject
	private RestClient restClient;
	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// The ID is checked before it is joined into the request path, so a malformed value never
		// reaches the server.
		if (CodeBeamerIdRetriever.isValidFormattedId(formattedId)) {
			try {
				CodeBeamerV3Item item = restClient.doGet("/items/" + formattedId, CodeBeamerV3Item.class);
				updateVisitor(visitor, item);
			} catch (ArtifactNotFoundException e) {
				// A missing item is not an error for a search: it is logged at debug level and the
				// visitor receives nothing. Other exceptions from the call propagate to the
				// caller.
				LOGGER.debug("Unable to find artifact [{}]", formattedId, e);
			}
		}
	}

	private void updateVisitor(SearchResultVisitor visitor, CodeBeamerV3Item item) {
		PartialArtifactBuilder builder = createPartialArtifactBuilder();
		CodeBeamerPartialArtifactBuilder.updatePartialArtifactBuilder(item, conversions.forEntity(builder));
		visitor.accept(builder);
	}

	private PartialArtifactBuilder createPartialArtifactBuilder() {
		return partialArtifactBuilder(CodeBeamerFields.REVISION, CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD);
	}
}
