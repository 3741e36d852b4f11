/*
 * Publishes the two supported search types, board and formatted ID, as an immutable list in that
 * order. The same constants serve as keys in TrelloSearchArtifactOperationBinder, pairing each
 * type with its definition and operation classes.
 */
package com.selvovo.connector.trello.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class TrelloListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	public static final SearchType BOARD = SearchType.create("board", "Board",
			"Searches for all cards within a given board.", StandardSearchType.COLLECTION);

	public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
			"Searches for an artifact based on the Formatted ID.", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(BOARD, FORMATTED_ID);

	}

}
