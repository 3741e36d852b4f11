/*
 * Declares the two fields that select which artifacts a schema applies to: a required project and
 * a required type. The type builder also makes the type depend on a read-only project field.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.project;
import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.type;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Schema for ArtifactSchemaScope.
 */
public class QaCompleteArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT =
	project()
			.create();

	/**
	 * Unlike the handle schema, neither field is made read-only here, so both remain selectable.
	 */
	public static final Field<ValueWithLabel> TYPE =
	type()
			.create();
}
