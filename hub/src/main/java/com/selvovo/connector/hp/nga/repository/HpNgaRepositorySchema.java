/*
 * Defines the form a user fills in to connect to this repository: its location, username and
 * password, a choice of how test steps are handled, and proxy and throttling settings. Each field
 * is a static constant built once by a builder chain that ends in create(). Other connector code
 * reads the entered values by referring to these constants. Username and password are mapped onto
 * the platform's standard repository credential fields, so the platform treats them as the login
 * pair, and both are marked required.
 */
package com.selvovo.connector.hp.nga.repository;

import static com.selvovo.artifacts.spi.schema.Fields.newProxySettingsField;
import static com.selvovo.artifacts.spi.schema.Fields.newRepositoryLocationField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newThrottlingSettingsField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class HpNgaRepositorySchema extends DefineRepositorySchemaOperation {
    /**
     * Location comes from the platform's standard repository-location builder with no extra
     * options, and is typed as a URI.
     */
    public static final Field<URI> LOCATION = newRepositoryLocationField().create();

    public static final Field<String> USERNAME = newStringField().mapsTo(RepositoryFields.USERNAME).required().create();

    public static final Field<String> PASSWORD = newStringField().mapsTo(RepositoryFields.PASSWORD).required().create();

    /**
     * The identity string "test-step-handling" is the stored key for this choice. Renaming it
     * would break lookups of values already saved under the old key.
     */
    public static final Field<ValueWithLabel> TEST_STEP_HANDLING = newValueWithLabelField().identity("test-step-handling").label("Test Step Handling")
            .description("This field determines if 'Manual Test Steps' will be treated as a single string field or as proper test steps with separate entries. "
                    + "If this field is left blank, the default selection will be 'Treat as Test Steps'. If running an Octane-to-Octane integration, we recommend selecting "
                    + "the 'Treat as String' option. For all other integrations, you should select the 'Treat as Test Steps' option. See Connector Docs "
                    + "(https://docs.vendor.example/connector-documentation) for additional information.")
            .create();

    /**
     * Proxy and throttling fields use the platform's stock builders unchanged.
     */
    public static final Field<ProxySettings> PROXY_SETTINGS = newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = newThrottlingSettingsField().create();
}
