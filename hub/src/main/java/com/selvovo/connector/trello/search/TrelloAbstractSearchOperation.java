/*
 * Common base for Trello searches: it turns a TrelloCard returned by the API into a partial
 * artifact that a search hands to its result visitor. The builder comes from
 * newPartialArtifactBuilder and is preset with the card type. TrelloToEntityValueConverter then
 * fills it, using the injected Conversions bound to that builder.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.options.TrelloListTypesOperation;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;

import javax.inject.Inject;

public abstract class TrelloAbstractSearchOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	protected PartialArtifactBuilder populatePartialArtifact(TrelloCard result) {
		PartialArtifactBuilder partialArtifactBuilderWithType = newPartialArtifactBuilder()
				.setAttribute(ArtifactFields.TYPE, TrelloListTypesOperation.CARD);

		// The converter receives both the conversion context and the same builder, so converted
		// values land on a builder that already carries TYPE.
		return new TrelloToEntityValueConverter(conversions.forEntity(partialArtifactBuilderWithType), result,
				partialArtifactBuilderWithType).convertOntoEntity(PartialArtifactBuilder.class);
	}

	/**
	 * Returns a new partial artifact builder, populated with the most commonly used fields in Trello search results by
	 * default. Sub-classes may override if necessary.
	 * 
	 */
	protected PartialArtifactBuilder newPartialArtifactBuilder() {
		return partialArtifactBuilder(TrelloArtifactSchema.REVISION, TrelloArtifactSchema.NAME,
				TrelloArtifactSchema.FORMATTED_ID);
	}
}
