/*
 * Declares the web link schema as three static field definitions, each built through the Fields
 * builder and finished with create(), with the identifier and URL marked required.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.net.URI;

public class JamaWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

	/**
	 * Only this field is marked read-only and carries an identity key.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(WebLinkFields.ID).identity("weblink-id")
			.required().readOnly().create();

	public static final Field<URI> URL = Fields.newUriField().required().mapsTo(JamaFieldTemplates.WEBLINK_URL)
			.create();
	public static final Field<String> DESCRIPTION = Fields.newStringField()
			.mapsTo(JamaFieldTemplates.WEBLINK_DESCRIPTION).create();

}
