/*
 * Search definition for lookup by card number, holding the board, synthetic type and card number
 * fields. Each field is created fresh from TrelloFieldBuilders, so these are distinct objects from
 * the board search's fields.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.trello.schema.TrelloFieldBuilders;

public class TrelloFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> BOARD = TrelloFieldBuilders.board().create();

	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().create();

	public static final Field<String> FORMATTED_ID = TrelloFieldBuilders.formattedId().create();

}
