/*
 * Defines a web-link schema of four read-only fields inside a DefineArtifactWebLinkSchemaOperation
 * subclass. Each field is tied to a WebLinkFields slot by mapsTo and carries its own identity and
 * label.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;

public class PivotalGoogleLinkSchema extends DefineArtifactWebLinkSchemaOperation {

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(WebLinkFields.ID)
			.identity("id")
			.label("ID")
			.required()
			.readOnly()
			.create();

	public static final Field<String> TITLE = Fields.newStringField()
			.mapsTo(WebLinkFields.LABEL)
			.identity("title")
			.label("Title")
			.readOnly()
			.create();

	/**
	 * The identity alternate_link differs from the constant's name and label. ID, URL and CREATOR
	 * are required, while TITLE may be absent.
	 */
	public static final Field<URI> URL = Fields.newUriField()
			.mapsTo(WebLinkFields.LOCATION)
			.identity("alternate_link")
			.label("Link")
			.readOnly()
			.required()
			.create();

		public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField()
			.mapsTo(WebLinkFields.CREATOR)
			.identity("person")
			.label("Person")
			.required()
			.readOnly()
			.create();
}
