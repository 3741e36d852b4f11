/*
 * Declares the handle fields of an artifact: a read-only type field and an id field, both built by
 * SalesforceFieldBuilders.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SalesforceArtifactHandleSchemaOperation extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> TYPE = SalesforceFieldBuilders.type().readOnly().create();

	public static final Field<String> ID = SalesforceFieldBuilders.id().create();

}
