/*
 * Declares the fields identifying a person: a required read-only string id mapped to the standard
 * person id, and the shared project field made read-only, so each handle carries its project.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.project;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Schema for PersonHandle.
 */
public class QaCompletePersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID =
	Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> PROJECT =
	project().readOnly().create();

}
