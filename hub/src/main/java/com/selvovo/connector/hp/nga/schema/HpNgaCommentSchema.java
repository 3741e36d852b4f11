/*
 * Describes existing comments with an ID, shared space, workspace, text, author and creation time,
 * all of them read-only. The ID, shared space and workspace are also required. The workspace
 * depends on the shared space field declared just above it, so that declaration must stay first.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentAuthorBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentCreationTimeBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentTextBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getSharedSpaceBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getWorkspaceBuilder;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

public class HpNgaCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * Maps to the common comment ID and sets no identity, unlike the attachment ID.
	 */
	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(CommentFields.ID)
			.required()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> SHARED_SPACE = getSharedSpaceBuilder()
			.copy()
			.required()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> WORKSPACE = getWorkspaceBuilder()
			.copy()
			.dependsOn(SHARED_SPACE)
			.required()
			.readOnly()
			.create();

	/**
	 * Text, author and creation time reuse the builders behind the comment creation schema, with
	 * read-only added.
	 */
	public static final Field<RichText> TEXT = getCommentTextBuilder().readOnly().create();
	public static final Field<PersonHandle> AUTHOR = getCommentAuthorBuilder().readOnly().create();
	public static final Field<Date> CREATION_TIME = getCommentCreationTimeBuilder().readOnly().create();


}
