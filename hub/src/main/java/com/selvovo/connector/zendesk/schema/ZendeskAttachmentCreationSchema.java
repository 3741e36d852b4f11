/*
 * Lists the fields a caller supplies when creating an attachment: a required file name screened
 * for illegal characters, and an optional author.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

import java.util.List;

public class ZendeskAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	/**
	 * Returns an immutable list, unlike the other schemas, which extend their parent's list.
	 */
	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		return ImmutableList.<Field<?>> of(ZendeskAttachmentFields.FILENAME_CREATION,
				ZendeskAttachmentFields.AUTHOR_CREATION);
	}
}
