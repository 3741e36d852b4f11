/*
 * Person schema with three read-only string fields mapped onto the common person fields: the id,
 * which is the only required one, plus full name and username. TrelloPersonHandleSchema reuses ID,
 * so both schemas share that field.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class TrelloPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("id").required()
			.readOnly().create();

	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.identity("fullName").label("Full Name").readOnly().create();

	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
			.identity("username").readOnly().create();
}
