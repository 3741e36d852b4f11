/*
 * Search definition for board search, holding a board field and the synthetic type field, both
 * built fresh from TrelloFieldBuilders. TrelloSearchByBoardOperation reads BOARD from it.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.trello.schema.TrelloFieldBuilders;

public class TrelloSearchByBoardDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> BOARD = TrelloFieldBuilders.board().create();

	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().create();

}
