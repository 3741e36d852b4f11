/*
 * Declares the connection fields for an iRise repository: a repository location whose path must
 * end with "/iRise/ds", a required username and password mapped onto the standard repository
 * fields, and proxy settings, which are not marked required.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;

public class IRiseRepositorySchema extends DefineRepositorySchemaOperation {

    public static final String REPOSITORY_LOCATION_SUFFIX = "/iRise/ds";

    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
            .pathEndsWith(REPOSITORY_LOCATION_SUFFIX).create();

    public static final Field<String> USERNAME = Fields.newStringField()
            .mapsTo(RepositoryFields.USERNAME).required().create();

    public static final Field<String> PASSWORD = Fields.newStringField()
            .mapsTo(RepositoryFields.PASSWORD).required().create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

}
