/*
 * Declares the type field as the attribute that scopes Planview schemas; the creation and artifact
 * schemas read it through scope.getAttributeChecked.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> TYPE = PlanviewFieldsBuilder.type().create();

	
}
