/*
 * Declares the legacy artifact-handle schema for Tosca, made of a required, read-only workspace
 * held as a value with label and a required, read-only unique id. Both map to the legacy
 * templates, where the unique id is a Long and not the String the current handle uses.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.WORKSPACE).required().readOnly().create();

	public static final Field<Long> UNIQUE_ID = Fields.newLongField().mapsTo(ToscaLegacyFieldTemplates.UNIQUE_ID)
			.required().readOnly().create();
}
