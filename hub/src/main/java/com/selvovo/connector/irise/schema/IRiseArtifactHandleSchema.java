/*
 * Names project, type and key as the fields that identify an existing artifact. It reuses the
 * shared IRiseFields instances, so handle values use the same definitions as the full artifact
 * schema.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFields;

public class IRiseArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> PROJECT = IRiseFields.PROJECT;

	public static final Field<ValueWithLabel> TYPE = IRiseFields.TYPE;

	public static final Field<String> KEY = IRiseFields.KEY;

}
