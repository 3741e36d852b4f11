/*
 * Lists the cards of a chosen board through the paged search endpoint and reports each one as a
 * partial artifact. The client fetches the pages using TrelloSearchPaginationStrategy. Every
 * page's cards pass through a board filter before they reach the visitor.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.model.TrelloSearchResults;

import java.util.List;

import javax.inject.Inject;

public class TrelloSearchByBoardOperation extends TrelloAbstractSearchOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// Asks for cards only, sorted by last edit, with up to 1000 per page. The {pageIndex}
		// placeholder stays in the template handed to the pagination strategy, and idBoard is
		// among the requested card fields.
		String apiPath = "search?query={#idBoard}+sort:edited"
				+ "&modelTypes=cards"
				+ "&card_fields=dateLastActivity,idShort,name,idBoard"
				+ "&cards_limit=1000"
				+ "&cards_page={pageIndex}";

		TrelloSearchPaginationStrategy paginationStrategy = new TrelloSearchPaginationStrategy(apiPath);

		PageVisitor<TrelloSearchResults> pageVisitor = new PageVisitor<TrelloSearchResults>() {
			@Override
			public void acceptResponse(TrelloSearchResults trelloSearchResults) {
				acceptCards(visitor, trelloSearchResults.getCards(),
						searchDefinition.getAttributeChecked(TrelloSearchByBoardDefinition.BOARD).getId());
			}
		};

		client.doGetPaged(paginationStrategy.getFirstPagePath(), TrelloSearchResults.class, paginationStrategy,
				pageVisitor);
	}

	private void acceptCards(SearchResultVisitor visitor, List<TrelloCard> cards,
			String boardId) {
		for (TrelloCard card : cards) {
			// Cards whose board id differs from the id of the definition's BOARD field are
			// dropped.
			if (boardId.equals(card.getBoardId())) {
				visitor.accept(populatePartialArtifact(card));
			}
		}
	}
}
