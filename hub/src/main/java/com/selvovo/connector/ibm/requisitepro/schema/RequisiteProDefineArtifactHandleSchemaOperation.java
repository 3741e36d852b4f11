/*
 * Declares the project, type and numeric key fields that identify an artifact handle, reusing the
 * shared field constants from RequisiteProFields.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;

public class RequisiteProDefineArtifactHandleSchemaOperation extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> PROJECT = RequisiteProFields.PROJECT;
	public static final Field<ValueWithLabel> TYPE = RequisiteProFields.TYPE;
	public static final Field<Long> KEY = RequisiteProFields.KEY;
}
