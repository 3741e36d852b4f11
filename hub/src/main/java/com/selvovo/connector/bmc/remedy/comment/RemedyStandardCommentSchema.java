/*
 * Declares the read schema for comments on change, incident, problem or work-order artifacts, as
 * the two conditional annotations select. It maps each shared field to its Remedy work-log field
 * name and marks every field read-only.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.RemedyIsChangeType;
import com.selvovo.connector.bmc.remedy.RemedyIsIncidentProblemOrWorkOrderType;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.Date;

@ConditionalOperations({ @ConditionalOperation(RemedyIsChangeType.class),
		@ConditionalOperation(RemedyIsIncidentProblemOrWorkOrderType.class) })
public class RemedyStandardCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<String> ID = RemedyCommentFields.ID.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Work Log ID").readOnly().create();
	// CREATED_DATE gets no Remedy field name property, so it keeps only the WorkInfoSubmitDate
	// identity from the shared builder. RemedyTaskCommentSchema reuses this same field object.
	public static final Field<Date> CREATED_DATE = RemedyCommentFields.CREATED_DATE.copy().readOnly().create();
	public static final Field<RichText> CONTENT = RemedyCommentFields.CONTENT.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Detailed Description").readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = RemedyCommentFields.CREATED_BY.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Work Log Submitter").readOnly().create();
	public static final Field<Boolean> PRIVATE = RemedyCommentFields.PRIVATE.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "View Access").readOnly().create();
	public static final Field<Boolean> AUTO_GENERATED = Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC)
			.label("Auto-generated").property(RemedyFieldProperties.SYNTHETIC, true).readOnly().create();
}
