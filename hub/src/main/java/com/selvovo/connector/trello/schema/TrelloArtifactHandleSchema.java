/*
 * Identifies a Trello artifact by the id field shared with TrelloArtifactSchema, plus a read-only
 * type field built from TrelloFieldBuilders.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TrelloArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	public static final Field<String> ID = TrelloArtifactSchema.ID;
	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().readOnly().create();
}
