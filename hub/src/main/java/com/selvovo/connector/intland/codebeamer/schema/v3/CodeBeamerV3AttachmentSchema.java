/*
 * Defines the v3 attachment schema as seven read-only fields, returned in one fixed order for
 * every scope. Most of them map to standard attachment fields through mapsTo.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class CodeBeamerV3AttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	private static final Field<String> FILENAME = CodeBeamerFieldBuilders.createFileNameFieldBuilder().readOnly()
			.create();

	private static final Field<String> ID = Fields.newStringField().label("ID").mapsTo(AttachmentFields.ID).readOnly()
			.create();

	/**
	 * Unlike ID, this field has no mapsTo, so it stands as its own field identified by the string
	 * V3 ID.
	 */
	public static final Field<String> V3_ID = Fields.newStringField().identity("V3 ID").label("V3 ID").readOnly()
			.create();

	private static final Field<Date> CREATED_DATE = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.readOnly().create();

	private static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField()
			.mapsTo(AttachmentFields.CREATOR).readOnly().create();

	/**
	 * The constant named URI does not clash with the java.net.URI type in Field<URI>, because Java
	 * keeps type names and field names apart.
	 */
	private static final Field<URI> URI = Fields.newUriField().mapsTo(AttachmentFields.LOCATION)
			.label("Location").readOnly().create();
	
	private static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly()
			.create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		// The list order here differs from the declaration order above.
		return ImmutableList.of(CREATED_DATE, CREATOR, FILENAME, ID, V3_ID, SIZE, URI);
	}

}
