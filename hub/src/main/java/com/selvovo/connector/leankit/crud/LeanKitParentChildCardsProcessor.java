/*
 * Syncs a card's parent and child links with up to two connection calls: removed links go in a
 * DELETE to card/connections, then added links in a POST. Each request body names this card as the
 * only entry in cardIds. The other cards' ids go under parents and children, converted to strings
 * by the supplied conversion. A request is skipped when both of its lists are empty.
 */
package com.selvovo.connector.leankit.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeanKitParentChildCardsProcessor {
    private final RestClient client;

    public LeanKitParentChildCardsProcessor(RestClient client) {
        this.client = client;
    }

    public void updateParentCards(Long cardId, ArtifactDelta delta, ToModelValueConversion conversion) {
        ArtifactLinksDelta parentCardsDelta = delta.getArtifactLinksDelta(LeanKitArtifactSchema.PARENT_CARDS);
        ArtifactLinksDelta childCardsDelta = delta.getArtifactLinksDelta(LeanKitArtifactSchema.CHILD_CARDS);

        // Removals are sent before additions, so when a delta has both, the POST is the last
        // request made.
        handleRemovedValues(cardId, parentCardsDelta.getRemovedValues(), childCardsDelta.getRemovedValues(),
                conversion);
        handleNewValues(cardId, parentCardsDelta.getNewValues(), childCardsDelta.getNewValues(), conversion);
    }

    private void handleRemovedValues(Long cardId, List<ArtifactLink> removedParentCards,
            List<ArtifactLink> removedChildCards, ToModelValueConversion conversion) {
        if (!removedParentCards.isEmpty() || !removedChildCards.isEmpty()) {
            Map<String, Object> requestPayload = buildRequestPayload(cardId, removedParentCards, removedChildCards,
                    conversion);
            // The connections payload is sent as the body of the DELETE request.
            client.createDelete("card/connections").execute(Void.class, requestPayload);
        }
    }

    private void handleNewValues(Long cardId, List<ArtifactLink> newParentCards, List<ArtifactLink> newChildCards,
            ToModelValueConversion conversion) {
        if (!newParentCards.isEmpty() || !newChildCards.isEmpty()) {
            Map<String, Object> requestPayload = buildRequestPayload(cardId, newParentCards, newChildCards, conversion);
            client.createPost("card/connections").execute(Void.class, requestPayload);
        }
    }

    private Map<String, Object> buildRequestPayload(Long cardId, List<ArtifactLink> parentCards,
            List<ArtifactLink> childCards, ToModelValueConversion conversion) {
        Map<String, Object> connectionsPayload = new HashMap<>();
        // The card id becomes a one-element list holding its decimal string, e.g. 42 becomes
        // ["42"].
        connectionsPayload.put("cardIds", ImmutableList.of(String.valueOf(cardId)));
        connectionsPayload.put("connections", buildConnections(parentCards, childCards, conversion));
        return connectionsPayload;
    }

    private Map<String, List<String>> buildConnections(List<ArtifactLink> parentCards, List<ArtifactLink> childCards,
            ToModelValueConversion conversion) {
        Map<String, List<String>> connections = new HashMap<>();

        // Each side is converted through its own field, PARENT_CARDS or CHILD_CARDS, to a list of
        // card id strings.
        List<String> parents = conversion.convert(LeanKitArtifactSchema.PARENT_CARDS, parentCards)
                .toListOf(String.class);
        List<String> children = conversion.convert(LeanKitArtifactSchema.CHILD_CARDS, childCards)
                .toListOf(String.class);

        // Empty sides are omitted. For example, removing only a parent sends connections with just
        // a parents key.
        if (!parents.isEmpty()) {
            connections.put("parents", parents);
        }
        if (!children.isEmpty()) {
            connections.put("children", children);
        }
        return connections;
    }
}
