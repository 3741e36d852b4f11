/*
 * Wires each search type to its definition class and its operation class. Board search goes to
 * TrelloSearchByBoardDefinition and TrelloSearchByBoardOperation. Formatted ID search goes to
 * TrelloFormattedIdSearchDefinition and TrelloFormattedIdSearchOperation. Each type receives both
 * calls.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class TrelloSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(TrelloSearchByBoardDefinition.class, TrelloListSearchTypesOperation.BOARD);
		binder.bindSearch(TrelloSearchByBoardOperation.class, TrelloListSearchTypesOperation.BOARD);

		binder.bindSearchDefinition(TrelloFormattedIdSearchDefinition.class,
				TrelloListSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(TrelloFormattedIdSearchOperation.class, TrelloListSearchTypesOperation.FORMATTED_ID);
	}
}
