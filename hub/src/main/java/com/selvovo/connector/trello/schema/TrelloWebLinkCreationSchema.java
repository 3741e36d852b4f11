/*
 * Fields accepted when a web link is created. The URI under "url" is required and limited to the
 * http and https schemes. The label under "name" is optional, holds at most 256 characters and is
 * marked VOLATILE_WHEN_EMPTY. Unlike in TrelloWebLinkSchema, neither field is read-only.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class TrelloWebLinkCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {

	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).identity("url")
			.label("URL").urlWithSchemes("http", "https").required().create();

	public static final Field<String> LABEL = Fields.newStringField().mapsTo(WebLinkFields.LABEL).identity("name")
			.label("Link Label").volatility(Volatility.VOLATILE_WHEN_EMPTY).maxLength(256).create();
}
