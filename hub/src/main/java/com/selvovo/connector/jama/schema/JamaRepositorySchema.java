/*
 * Defines the settings for a Jama repository connection: location, credentials, proxy and
 * throttling settings, an optional custom header sent on API calls, and a read-only timezone used
 * internally for revisions.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class JamaRepositorySchema extends DefineRepositorySchemaOperation {
    /**
     * Maximum length of a custom header name or value.
     */
    private static final Integer HEADER_MAX_CHARS = 8192;
    /**
     * Highest printable US-ASCII character.
     */
    private static final Character MAX_US_ASCII_CHAR_VALUE = '~';
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).create();
    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).create();

    /**
     * The name rejects whitespace, quotes and the separator characters listed. With the '~'
     * ceiling, this limits it to printable US-ASCII token characters, at most 8192 of them.
     */
    public static final Field<String> CUSTOM_HEADER_NAME = Fields.newStringField()
            .identity("custom-header-name")
            .label("Custom Header Name")
            .description("Provide a custom header name for all API calls")
            .illegalCharacters(" \t\r\n\"(),/:;<=>?@[\\]{}")
            .maxLength(HEADER_MAX_CHARS)
            .maximumCharacterValue(MAX_US_ASCII_CHAR_VALUE)
            .create();
    /**
     * The value has the same length and character ceiling but no forbidden-character list, so
     * spaces and separators are allowed. It is marked secret.
     */
    public static final Field<String> CUSTOM_HEADER_VALUE = Fields.newStringField()
            .identity("custom-header-value")
            .label("Custom Header Value")
            .description("Provide a custom header value for all API calls")
            .maxLength(HEADER_MAX_CHARS)
            .maximumCharacterValue(MAX_US_ASCII_CHAR_VALUE)
            .secret()
            .create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

    /**
     * Read-only, with restricted visibility, so it is not a setting users edit.
     */
    public static final Field<String> REVISION_TIMEZONE = Fields.newStringField().identity("revision-timezone")
            .label("Revision Timezone")
            .description("Used internally to capture the timezone for calculating an artifact revision.")
            .semantics(StandardFieldSemantics.RESTRICTED_VISIBILITY).readOnly().create();
}
