/*
 * Holds the user field constants and an email builder shared by the user creation and full
 * schemas.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.options.ZendeskType;

import java.nio.charset.StandardCharsets;

public class ZendeskUserFields {

	public static final Field<Long> ID = Fields.newLongField().mapsTo(ZendeskFieldTemplates.USER_ID).minValue(0L)
			.required().readOnly().create();

	/**
	 * The limit counts UTF-8 bytes: 255 ASCII characters fit, but 128 two-byte characters make 256
	 * bytes and fail; "<" is rejected.
	 */
	public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("name").label("Name").required()
			.maxLengthInBytes(255, StandardCharsets.UTF_8).illegalCharacters("<").create();

	public static final Field<String> ALIAS = Fields.newStringField().identity("alias").label("Alias")
			.maxLengthInBytes(255, StandardCharsets.UTF_8).illegalCharacters("<").create();

	/**
	 * The link target must carry a TYPE attribute in the given set, which here holds only the name
	 * of the Organization enum constant.
	 */
	public static final Field<ArtifactLink> DEFAULT_ORGANIZATION = Fields.newArtifactLinkField().identity("organization_id").label("Default Organization")
			.description("The user's organization. If the user has more than one organization memberships, the user's default organization.")
	        .requiresTargetAttributeValue(ArtifactFields.TYPE, ImmutableSet.of(ZendeskType.Organization.name())).create();

	/**
	 * It is read-only and required only when non-empty, yet it also appears in the creation
	 * schema.
	 */
	public static final Field<ValueWithLabel> ROLE = Fields.newValueWithLabelField().identity("role").label("Role")
	        .volatility(Volatility.VOLATILE_WHEN_EMPTY).readOnly().requiredIfNonEmpty().create();
	                
	/**
	 * Returns an unfinished builder so each schema decides on readOnly before create().
	 */
	public static StringFieldBuilder email() {
        // The limit is 320 UTF-8 bytes; the rejected characters are the parentheses, angle and
        // square brackets, comma, semicolon, colon, both quote marks, backslash and space.
        return Fields.newStringField().mapsTo(ZendeskFieldTemplates.EMAIL)
                .maxLengthInBytes(320, StandardCharsets.UTF_8).illegalCharacters("()<>,;:'\\\"[] ");
	}

}
