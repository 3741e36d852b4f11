/*
 * Defines the two fields offered when creating a web link: a URI mapped to the link URL template
 * and marked required, and a description string mapped to the description template without a
 * required flag.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.net.URI;

/**
 * This class defines the weblink fields to use for creation.
 */
public class JamaWebLinkCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {
	public static final Field<URI> URL = Fields.newUriField().required().mapsTo(JamaFieldTemplates.WEBLINK_URL).create();
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(JamaFieldTemplates.WEBLINK_DESCRIPTION).create();
}
