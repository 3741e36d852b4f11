/*
 * Builds the attachment read schema by taking the base list from the parent operation and
 * appending the read-only Zendesk attachment fields.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;

import java.util.List;

public class ZendeskAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		// addAll is called on this list, so the parent must return a mutable one; the Zendesk
		// fields follow whatever the base supplies.
		List<Field<?>> result = super.defineSchema(context);
		// Only read-only variants go here; the writable creation variants belong to
		// ZendeskAttachmentCreationSchema.
		result.addAll(ImmutableList.<Field<?>> of(ZendeskAttachmentFields.ID, ZendeskAttachmentFields.FILENAME,
				ZendeskAttachmentFields.CONTENT_URL, ZendeskAttachmentFields.CONTENT_TYPE,
				ZendeskAttachmentFields.AUTHOR, ZendeskAttachmentFields.CREATED_AT, ZendeskAttachmentFields.SIZE));
		return result;
	}
}
