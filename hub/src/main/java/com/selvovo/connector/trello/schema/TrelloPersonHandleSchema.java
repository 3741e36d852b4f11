/*
 * Person handle schema whose ID is the very same field object as TrelloPersonSchema.ID.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class TrelloPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = TrelloPersonSchema.ID;
}
