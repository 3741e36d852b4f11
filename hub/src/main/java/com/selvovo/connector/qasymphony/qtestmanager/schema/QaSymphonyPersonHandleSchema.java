/*
 * Identifies a person by a required, read-only ID from personId(), together with a read-only
 * project built the same way as readOnlyProject().
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class QaSymphonyPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	 
    public static final Field<String> ID = QaSymphonyFieldBuilders.personId().create();
    public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().readOnly().create();
}
