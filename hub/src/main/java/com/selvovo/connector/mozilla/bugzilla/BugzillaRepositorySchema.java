package com.selvovo.connector.mozilla.bugzilla;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Bugzilla repository schema.
 */
public class BugzillaRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * Repository location as a URI.
     */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

    /**
     * Optional REST endpoint, for use when the server does not serve it at rest.cgi.
     */
    public static final Field<String> REST_ENDPOINT = Fields.newStringField().identity("rest_endpoint")
            .label("Rest Endpoint").description("The rest endpoint if it is not rest.cgi").create();

    /**
     * Proxy preferences which could be configured for a connection
     */
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    /**
     * Preferences which could be configured for a connections throttling
     */
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
