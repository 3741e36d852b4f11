/*
 * Builds the comment read schema: starts from the parent's list for the given comments field and
 * appends the read-only comment fields, including the synthetic flag, which the creation schema
 * does not offer.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.types.Comment;

import java.util.List;

public class ZendeskCommentSchema extends DefineArtifactCommentSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> field) {
		// Changed in place by addAll, so the parent's list must be mutable.
		List<Field<?>> result = super.defineSchema(context, field);
		result.addAll(ImmutableList.<Field<?>> of(ZendeskCommentFields.ID, ZendeskCommentFields.AUTHOR,
				ZendeskCommentFields.BODY, ZendeskCommentFields.PRIVATE, ZendeskCommentFields.CREATED_AT,
				ZendeskCommentFields.SYNTHETIC));
		return result;
	}

}
