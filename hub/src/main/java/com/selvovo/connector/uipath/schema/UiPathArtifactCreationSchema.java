/*
 * Declares the fields used when creating a UiPath artifact: project and type. Both come from the
 * shared UiPath builders and are marked required and read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class UiPathArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().required().readOnly().create();
	public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().required().readOnly().create();
}
