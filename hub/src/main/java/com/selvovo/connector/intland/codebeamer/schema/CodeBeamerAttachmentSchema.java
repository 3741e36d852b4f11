/*
 * Describes an existing attachment as six read-only fields: creation date, creator, file name,
 * location URI, ID and size, each mapped to its AttachmentFields key. The list ignores the schema
 * scope, so it is the same on every call. The operation is gated by the CodeBeamerDoesNotSupportV3
 * condition.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;

import java.net.URI;
import java.util.Date;
import java.util.List;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	/**
	 * Uses the same file-name builder as the creation schema, but marks the field read-only here.
	 */
	private static final Field<String> FILENAME = CodeBeamerFieldBuilders.createFileNameFieldBuilder().readOnly().create();
	private static final Field<String> ID = Fields.newStringField().label("ID").mapsTo(AttachmentFields.ID).readOnly()
			.create();
	private static final Field<Date> CREATED_DATE = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED).readOnly()
			.create();
	private static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.readOnly().create();
	private static final Field<URI> URI = Fields.newUriField().mapsTo(AttachmentFields.LOCATION).label("Location")
			.readOnly().create();
	private static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly().create();

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		// All six constants are static, so each call returns fields that are shared across calls.
		return ImmutableList.<Field<?>> of(CREATED_DATE, CREATOR, FILENAME, URI, ID, SIZE);
	}

}
