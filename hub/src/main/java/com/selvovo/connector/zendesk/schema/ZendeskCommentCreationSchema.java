/*
 * Builds the comment creation schema from the parent's base list for the given comments field,
 * adding the writable author, body and private flag.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.Comment;

import java.util.List;

public class ZendeskCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> field) {
		// Extended in place, so the parent must hand back a mutable list.
		List<Field<?>> result = super.defineSchema(context, field);
		result.addAll(ImmutableList.<Field<?>> of(ZendeskCommentFields.AUTHOR_CREATION,
				ZendeskCommentFields.BODY_CREATION));

		// Added last, after author and body; PRIVATE_CREATION is not marked required.
		result.add(ZendeskCommentFields.PRIVATE_CREATION);
		return result;
	}

}
