/*
 * Declares the repository configuration fields as public static constants. Location, username and
 * password map onto the framework's standard repository fields. It adds a secret OSLC access code
 * and a free-text tag name list, and uses the framework's standard proxy and throttling settings
 * fields.
 */
package com.selvovo.connector.sparxsystems.procloudserver;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class ProCloudServerRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * As the description's example shows, the location must include the project path after host
     * and port, not just the server address.
     */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
        .description(
            "Repository location should include the Sparx EA project to connect to. For example: https://example.com:805/myproject")
        .create();

    public static final Field<String> USERNAME = Fields.newStringField()
        .mapsTo(RepositoryFields.USERNAME).create();

    public static final Field<String> PASSWORD = Fields.newStringField()
        .mapsTo(RepositoryFields.PASSWORD).create();

    /**
     * Marked secret and given an identity that differs from its label text.
     */
    public static final Field<String> OSLC_ACCESS_CODE = Fields
        .newStringField().secret().identity("eao-access-code").label("OSLC Access Code")
            .description("Enter your OSLC Access Code here if your project requires it.").create();

    /**
     * Holds a single string, not a list. Per its description, Status "Review Date" names two tags:
     * Status and Review Date.
     */
    public static final Field<String> TAG_NAMES = Fields
        .newStringField().identity("tag-names").label("Tag Names")
            .description(
                "Names of Tags to be made available as fields for integration. Names must be separated by spaces, and names with spaces in them must be surrounded by double quotes.")
        .create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
