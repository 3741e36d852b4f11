package com.selvovo.connector.planview.ppmpro;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Defines PpmPro connector repository fields.
 */
public class PpmProRepositorySchema extends DefineRepositorySchemaOperation {

    /** The repository location */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

    /** The repository account username */
    public static final Field<String> USERNAME = Fields.newStringField()
            .mapsTo(RepositoryFields.USERNAME).required().create();

    /** The repository account password */
    public static final Field<String> PASSWORD = Fields.newStringField()
            .mapsTo(RepositoryFields.PASSWORD).required().create();

    /** The proxy settings */
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    /** The throttling settings */
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
