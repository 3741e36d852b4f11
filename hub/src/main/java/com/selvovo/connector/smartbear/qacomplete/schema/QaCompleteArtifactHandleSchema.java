/*
 * Declares the three fields that identify a single artifact: its project, its type and its numeric
 * ID. All three come from the shared QaCompleteFieldBuilders, and the project and type are
 * additionally made read-only here.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.id;
import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.project;
import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.type;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Schema for ArtifactHandle.
 */
public class QaCompleteArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> PROJECT =
	project().readOnly().create();

	public static final Field<ValueWithLabel> TYPE =
	type().readOnly().create();

	/**
	 * id() is already read-only and required, and it is bounded to 0 through Integer.MAX_VALUE, so
	 * nothing more is added here.
	 */
	public static final Field<Long> ID =
	id().create();
}
