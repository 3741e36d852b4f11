/*
 * Declares the fields common to every Jira Align artifact. These are the handle id, a formatted
 * id, a synthetic location and the creator, all read-only. The capability schema extends this
 * class and adds its own fields on top.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;

public class JiraAlignArtifactSchema extends DefineArtifactSchemaOperation {
	public static final Field<String> ID = JiraAlignArtifactHandleSchema.ID;
	/**
	 * Both this field and `ID` are backed by the same API field `id`.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.property(JiraAlignFieldProperties.API_FIELD_NAME, "id").required().readOnly().create();
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
			.property(JiraAlignFieldProperties.IS_SYNTHETIC, true).readOnly().create();

	/**
	 * Read from the API's `createdBy` identity and never written back.
	 */
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR).identity("createdBy")
			.readOnly().create();
}
