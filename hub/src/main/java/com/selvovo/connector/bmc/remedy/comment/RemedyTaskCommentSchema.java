/*
 * Declares the read-only comment schema for task artifacts. It maps ID, content and submitter to
 * the Remedy work-info field names, not the work-log names used for the other artifact types.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.RemedyIsTaskType;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.Date;

@ConditionalOperation(RemedyIsTaskType.class)
public class RemedyTaskCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<String> ID = RemedyCommentFields.ID.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Work Info ID").readOnly().create();
	/**
	 * CREATED_DATE and AUTO_GENERATED are the same field objects as in
	 * RemedyStandardCommentSchema, so a change there also changes task comments.
	 */
	public static final Field<Date> CREATED_DATE = RemedyStandardCommentSchema.CREATED_DATE;
	public static final Field<RichText> CONTENT = RemedyCommentFields.CONTENT.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Notes").readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = RemedyCommentFields.CREATED_BY.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "WorkInfoSubmitter").readOnly().create();
	/**
	 * View Access is the same Remedy field name that the standard schemas use.
	 */
	public static final Field<Boolean> PRIVATE = RemedyCommentFields.PRIVATE.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "View Access").readOnly().create();
	public static final Field<Boolean> AUTO_GENERATED = RemedyStandardCommentSchema.AUTO_GENERATED;
}
