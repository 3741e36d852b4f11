/*
 * Link targets are identified by one GUID field, built the same way as the artifact handle's
 * field.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;

public class ProCloudServerArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {

	public static final Field<String> GUID = ProCloudServerFieldBuilders.guid().create();
}
