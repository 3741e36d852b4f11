/*
 * Holds the organization field constants that ZendeskOrganizationSchemaRetriever combines into its
 * creation and full schemas.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

import java.nio.charset.StandardCharsets;

public class ZendeskOrganizationFields {

	public static final Field<Long> ID = Fields.newLongField().mapsTo(ZendeskFieldTemplates.ORGANIZATION_ID).minValue(0L)
			.required().readOnly().create();

	/**
	 * The 255 limit counts UTF-8 bytes, not characters: 100 three-byte characters make 300 bytes
	 * and exceed it; the "|" character is rejected.
	 */
	public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.identity("name").label("Name").required()
			.maxLengthInBytes(255, StandardCharsets.UTF_8).illegalCharacters("|").create();

	public static final Field<String> NOTES = Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION)
			.identity("notes").label("Notes").withLineBreaks()
			.maxLengthInBytes(32768, StandardCharsets.UTF_8).create();

}
