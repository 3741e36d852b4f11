/*
 * Looks up a single card by its short number and, if it is found, reports it as a partial
 * artifact. Input that is not a non-negative long is dropped without sending a request. A
 * not-found response yields no result rather than an error.
 */
package com.selvovo.connector.trello.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;

import java.util.Optional;

import javax.inject.Inject;

public class TrelloFormattedIdSearchOperation extends TrelloAbstractSearchOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		String cardNumber = searchDefinition.getAttributeChecked(TrelloArtifactSchema.FORMATTED_ID);

		if (isValidFormattedId(cardNumber)) {
			tryToRetrieveCard(cardNumber).map(this::populatePartialArtifact).ifPresent(visitor::accept);
		}
	}

	/**
	 * Longs.tryParse returns null for non-numeric, empty or overflowing text. For example, "42"
	 * passes, while "-3" and "abc" fail.
	 */
	private boolean isValidFormattedId(String formattedId) {
		Long longValue = Longs.tryParse(formattedId);
		if (longValue == null) {
			return false;
		}
		return longValue >= 0;
	}

	private Optional<TrelloCard> tryToRetrieveCard(String formattedId) {
		try {
			return Optional.of(client.doGet("/boards/{#idBoard}/cards/" + formattedId, TrelloCard.class));
		} catch (ArtifactNotFoundException e) {
			return Optional.empty();
		}
	}
}
