/*
 * Defines the writable comment fields offered when comments are created on artifacts matched by
 * the change condition or the incident, problem or work-order condition. Each field is named after
 * the Remedy work-log field it maps to.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.RemedyIsChangeType;
import com.selvovo.connector.bmc.remedy.RemedyIsIncidentProblemOrWorkOrderType;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

@ConditionalOperations({ @ConditionalOperation(RemedyIsChangeType.class),
		@ConditionalOperation(RemedyIsIncidentProblemOrWorkOrderType.class) })
public class RemedyStandardCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	// Unlike the read schemas, these copies omit readOnly(). Only content, submitter and view
	// access are declared, so ID and creation date are absent from the creation fields.
	public static final Field<RichText> CONTENT = RemedyCommentFields.CONTENT.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Detailed Description").create();
	public static final Field<PersonHandle> CREATED_BY = RemedyCommentFields.CREATED_BY.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Work Log Submitter").create();
	public static final Field<Boolean> PRIVATE = RemedyCommentFields.PRIVATE.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "View Access").create();
}
