/*
 * Gives the base Trello pagination strategy its page-size feedback for board search: the number of
 * cards on the latest search page.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.connector.trello.TrelloPaginationStrategy;
import com.selvovo.connector.trello.model.TrelloSearchResults;

public class TrelloSearchPaginationStrategy extends TrelloPaginationStrategy<TrelloSearchResults> {

	public TrelloSearchPaginationStrategy(String apiPath) {
		super(apiPath);
	}

	@Override
	protected int getCurrentResultsSize(TrelloSearchResults payload) {
		return payload.getCards().size();
	}
}
