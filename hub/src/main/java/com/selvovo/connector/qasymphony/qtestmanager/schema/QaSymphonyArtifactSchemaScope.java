/*
 * Defines the two fields that select a schema scope: an editable, required project and a required
 * type that depends on it.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class QaSymphonyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().create();
	/**
	 * dependsOn(PROJECT) links the type choice to this class's own PROJECT field.
	 */
	public static final Field<ValueWithLabel> TYPE = QaSymphonyFieldBuilders.type()
			.dependsOn(PROJECT).create();
}
