/*
 * Defines the artifact link schema with a single field, TASK_LINK. It is a read-only string mapped
 * to the task link ID template, so the value is exposed but never written back.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

public class ProjectServerArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {

	public static final Field<String> TASK_LINK = Fields.newStringField().mapsTo(ProjectServerFieldTemplates.TASK_LINK_ID)
			.readOnly().create();
}
