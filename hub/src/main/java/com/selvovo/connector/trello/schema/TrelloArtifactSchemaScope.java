/*
 * Declares board and type as scope fields from the same shared builders as TrelloArtifactSchema,
 * but without the read-only flag set there.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TrelloArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> BOARD = TrelloFieldBuilders.board().create();
	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().create();

}
