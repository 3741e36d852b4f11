/*
 * Describes an existing comment with read-only fields for creation date, creator, ID, content and
 * project. Date, creator and ID map directly onto CommentFields attributes, while content and
 * project come from the shared builders.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newDateTimeField;
import static com.selvovo.artifacts.spi.schema.Fields.newPersonHandleField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

public class QaSymphonyCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<Date> CREATED = newDateTimeField().mapsTo(CommentFields.CREATED).readOnly().create();
	public static final Field<PersonHandle> CREATOR = newPersonHandleField().mapsTo(CommentFields.CREATOR).readOnly()
			.create();
	public static final Field<String> ID = newStringField().mapsTo(CommentFields.ID).readOnly().create();
	/**
	 * Same plain-text builder as the creation schema, but marked read-only and, unlike there, not
	 * required.
	 */
	public static final Field<RichText> CONTENT = QaSymphonyFieldBuilders.commentContent().readOnly().create();
	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.readOnlyProject().create();
}
