/*
 * Defines the artifact handle schema as a single identifier field.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class WindchillArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Required and read-only, so every handle must carry a local ID that clients cannot set.
	 */
	public static final Field<String> LOCAL_ID = Fields.newStringField()
			.mapsTo(WindchillFieldTemplates.LOCAL_ID).required().readOnly().create();
}
