package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Links carry the id of their record link, by which a removed link is deleted.
 */
public class AhaArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {

	/**
	 * Maps the record link's "id" onto the link's own id; being read-only, it is never written
	 * back.
	 */
	public static final Field<String> LINK_ID = Fields.newStringField().mapsTo(ArtifactLinkFields.ID).identity("id")
			.readOnly().create();
}
