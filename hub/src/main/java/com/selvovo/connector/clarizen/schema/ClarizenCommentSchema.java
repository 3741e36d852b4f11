/*
 * Declares the comment read schema with every field read-only. Creator, creation time and ID
 * already come read-only from their builders, so the extra readOnly call only changes body and
 * post, which the creation schema leaves writable.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class ClarizenCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<PersonHandle> CREATED_BY = ClarizenCommentFieldBuilders.createdBy().readOnly().create();
	public static final Field<Date> CREATED_ON = ClarizenCommentFieldBuilders.createdOn().readOnly().create();
	public static final Field<String> ID = ClarizenCommentFieldBuilders.id().readOnly().create();
	public static final Field<RichText> BODY = ClarizenCommentFieldBuilders.body().readOnly().create();
	public static final Field<String> POST = ClarizenCommentFieldBuilders.post().readOnly().create();

}
