/*
 * Defines the read-only fields of an existing comment: id, HTML body, creation time, creator and a
 * synthetic flag. Each maps to a standard comment field.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class AsanaCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * The identity is taken from the shared GID template rather than written out, so it stays the
	 * same as that template's identity.
	 */
	public static final Field<String> GID = Fields.newStringField().identity(AsanaFieldTemplates.GID.getIdentity())
			.mapsTo(CommentFields.ID).readOnly().create();
	public static final Field<RichText> HTML_TEXT = AsanaCommentFields.htmlText().readOnly().create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().identity("created_at").mapsTo(CommentFields.CREATED)
			.readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField().identity("created_by")
			.mapsTo(CommentFields.CREATOR).readOnly().create();
	/**
	 * A boolean field is declared over the resource_subtype key and maps to the synthetic comment
	 * flag.
	 */
	public static final Field<Boolean> IS_SUBTYPE_SYSTEM = Fields.newBooleanField().identity("resource_subtype")
			.mapsTo(CommentFields.SYNTHETIC).readOnly().create();

}
