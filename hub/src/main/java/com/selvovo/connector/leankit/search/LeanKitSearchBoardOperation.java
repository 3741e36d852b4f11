/*
 * Lists the cards of one LeanKit board as partial artifacts. performSearch reads the board and
 * type chosen through the board search definition, builds a card query path and hands it to the
 * REST client's paged GET, together with a pagination strategy built from the same path. Each page
 * of results goes to a page visitor that converts every card map into a builder holding revision,
 * title, formatted ID and handle ID, then passes it to the caller's visitor.
 */
package com.selvovo.connector.leankit.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.LeanKitPaginationStrategy;
import com.selvovo.connector.leankit.model.LeanKitSearchResults;
import com.selvovo.connector.leankit.options.LeanKitListTypeOptions;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;
import com.selvovo.connector.leankit.schema.LeanKitFields;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LeanKitSearchBoardOperation extends SearchArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
        ValueWithLabel board = searchDefinition.getAttributeChecked(LeanKitFieldTemplates.BOARD);
        ValueWithLabel type = searchDefinition.getAttributeChecked(LeanKitFieldTemplates.TYPE);

        String path;
        // When the chosen type equals the CARD option the query carries no type parameter; any
        // other type's id is added as one. Both variants sort by activity and request only id,
        // version, title and activity.
        if (type.equals(LeanKitListTypeOptions.CARD)) {
            path = UriUtil.replaceFormParameters(
                    "/card?board={boardId}&select=cards&sort=activity&only=id,version,title,activity", board.getId());
        } else {
            path = UriUtil.replaceFormParameters(
                    "/card?board={boardId}&select=cards&type={type}&sort=activity&only=id,version,title,activity",
                    board.getId(), type.getId());
        }

        final PageVisitor<LeanKitSearchResults> pageVisitor = createPageVisitor(visitor);
        // The strategy is constructed from the same path that the first request uses.
        LeanKitPaginationStrategy<LeanKitSearchResults> paginationStrategy = new LeanKitPaginationStrategy<LeanKitSearchResults>(
                path);

        // Nothing is returned; every card reaches the caller only through pageVisitor, once per
        // page response.
        client.doGetPaged(path, LeanKitSearchResults.class, paginationStrategy, pageVisitor);
    }

    private PageVisitor<LeanKitSearchResults> createPageVisitor(final SearchResultVisitor visitor) {
        return new PageVisitor<LeanKitSearchResults>() {
            @Override
            public void acceptResponse(LeanKitSearchResults response) {
                acceptCards(visitor, response.getCards());
            }
        };
    }

    /**
     * Each card map becomes one partial artifact passed straight to the visitor; an empty cards
     * list adds nothing for that page.
     */
    private void acceptCards(SearchResultVisitor visitor, List<Map<?, ?>> cards) {
        for (Map<?, ?> card : cards) {
            PartialArtifactBuilder builder = convertCard(card);
            visitor.accept(builder);
        }
    }

    /**
     * The builder is limited to revision, title and formatted ID; the conversion helper turns raw
     * map values such as the version into those fields' types.
     */
    private PartialArtifactBuilder convertCard(Map<?, ?> card) {
        PartialArtifactBuilder builder = partialArtifactBuilder(LeanKitArtifactSchema.REVISION, LeanKitFields.TITLE,
                LeanKitArtifactSchema.FORMATTED_ID);
        ToEntityValueConversion conversion = conversions.forEntity(builder);

        Object cardId = card.get("id");

        conversion.convert(card.get("version")).applyTo(LeanKitArtifactSchema.REVISION);
        conversion.convert(card.get("title")).applyTo(LeanKitFields.TITLE);

        // The card id is used twice, as formatted ID and as handle ID, so a card with id 123 gets
        // formatted ID 123 and a handle the formatted-ID search can rebuild from that same number.
        conversion.convert(cardId).applyTo(LeanKitArtifactSchema.FORMATTED_ID);
        conversion.convert(cardId).applyTo(LeanKitArtifactHandleSchema.ID);

        return builder;
    }
}
