package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class InnovatorArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Shared by CONFIG_ID so the handle's "id" identity and its template name stay the same.
	 */
	public static final FieldTemplate<String> ID_TEMPLATE = FieldTemplate.newFieldTemplate("id", "Config ID");

	/**
	 * Read-only here: a handle only names its type and never changes it.
	 */
	public static final Field<ValueWithLabel> TYPE = InnovatorArtifactSchemaScope.typeFieldBuilder()
			.readOnly().create();

	/**
	 * The Innovator "id" is the only identity of a handle and must always be present; an artifact reads it from the
	 * item's "id".
	 */
	public static final Field<String> CONFIG_ID = Fields.newStringField()
			.identity("id")
			.label("Config ID")
			.mapsTo(ID_TEMPLATE)
			.required()
			.readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "id")
			.create();
}
