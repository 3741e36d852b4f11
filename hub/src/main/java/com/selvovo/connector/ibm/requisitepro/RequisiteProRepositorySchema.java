/*
 * Describes the connection settings a user supplies for a RequisitePro repository: location,
 * username, password and proxy settings.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;

public class RequisiteProRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * Only locations whose path ends with "/ReqWeb" pass, so a bare server root does not.
     */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().pathEndsWith("/ReqWeb").create();

    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
            .create();

    /**
     * Unlike USERNAME, the password is not marked required.
     */
    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
}
