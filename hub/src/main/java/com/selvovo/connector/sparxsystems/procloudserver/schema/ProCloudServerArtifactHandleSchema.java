/*
 * The artifact handle is one GUID string field, taken from the shared field builders.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

public class ProCloudServerArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<String> GUID = ProCloudServerFieldBuilders.guid().create();
}
