/*
 * Creates a Trello card from an artifact delta: only the changed fields are turned into a REST
 * payload map and posted to the cards endpoint. The card the server returns supplies the id for
 * the new handle.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.trello.convert.TrelloToPayloadConverter;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.options.TrelloListTypesOperation;
import com.selvovo.connector.trello.schema.TrelloArtifactHandleSchema;

import java.util.Map;

import javax.inject.Inject;

public class TrelloCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		TrelloCard createdCard = client.doPost("/cards", TrelloCard.class, convertToRestPayload(delta));

		// The handle takes the server-assigned card id and fixes its type to the card type, so it
		// points at the card that was just created.
		return newHandleBuilder().setAttribute(TrelloArtifactHandleSchema.ID, createdCard.getId())
				.setAttribute(TrelloArtifactHandleSchema.TYPE, TrelloListTypesOperation.CARD)
				.create();
	}

	private Map<String, Object> convertToRestPayload(ArtifactDelta delta) {
		return new TrelloToPayloadConverter(conversions.forEntity(delta), delta.getChangedFields())
				.createPayloadMap();
	}
}
