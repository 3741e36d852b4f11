/*
 * Declares the QA Complete person search scope, which adds only a project field built from the
 * shared field builders.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class QaCompletePersonSearchSchemaScope extends DefinePersonSearchScopeSchemaOperation {
	public static final Field<ValueWithLabel> PROJECT = QaCompleteFieldBuilders.project().create();
}
