/*
 * Provides web-link builders whose schema holds a required URI location and an optional string
 * label, each with an explicit identity.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.WebLinkBuilder;

import java.net.URI;

public class LogicalWebLink {

	private static final Field<URI> LOCATION = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).identity("location")
			.required().create();
	private static final Field<String> LABEL = Fields.newStringField().mapsTo(WebLinkFields.LABEL).identity("label")
			.create();

	public static WebLinkBuilder builder() {
		// Unlike the comment builder, this one passes true as the second constructor argument.
		return new WebLinkBuilder(schema(), true) {
		};
	}

	private static Schema schema() {
		return Schemas.schemaWithFields(LOCATION, LABEL);
	}

	private LogicalWebLink() {
		super();
	}

}
