package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.Date;

/**
 * Generic comment schema used without any type condition, so its fields carry no Remedy field name
 * property.
 */
public class RemedyCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * Each field copies its shared builder, so marking it read-only here leaves the shared builder
	 * unchanged.
	 */
	public static final Field<String> ID = RemedyCommentFields.ID.copy().readOnly().create();
	public static final Field<Date> CREATED_DATE = RemedyCommentFields.CREATED_DATE.copy().readOnly().create();
	public static final Field<RichText> CONTENT = RemedyCommentFields.CONTENT.copy().readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = RemedyCommentFields.CREATED_BY.copy().readOnly().create();
	public static final Field<Boolean> PRIVATE = RemedyCommentFields.PRIVATE.copy().readOnly().create();
	public static final Field<Boolean> AUTO_GENERATED = Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC)
			.label("Auto-generated").property(RemedyFieldProperties.SYNTHETIC, true).readOnly().create();
}
