/*
 * Reports each page of comment actions to the shared Trello pagination logic, using the length of
 * the returned array as the page size.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.connector.trello.TrelloPaginationStrategy;
import com.selvovo.connector.trello.model.TrelloCommentCard;

public class TrelloCommentsPaginationStrategy extends TrelloPaginationStrategy<TrelloCommentCard[]> {

	public TrelloCommentsPaginationStrategy(String apiPath) {
		super(apiPath);
	}

	@Override
	protected int getCurrentResultsSize(TrelloCommentCard[] payload) {
		return payload.length;
	}
}
