/*
 * Declares the type field that defines an artifact's schema scope. It is writable, unlike the
 * handle's read-only type field.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SalesforceArtifactSchemaScopeOperation extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> TYPE = SalesforceFieldBuilders.type().create();

}
