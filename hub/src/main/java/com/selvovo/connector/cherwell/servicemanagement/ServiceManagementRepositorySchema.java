/*
 * Defines the fields a user fills in to connect to a Cherwell repository: REST base URL,
 * credentials, API client id, an optional browser-client URL, and proxy and throttling settings.
 */
package com.selvovo.connector.cherwell.servicemanagement;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class ServiceManagementRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().description(
			"Enter the base URL for the REST API. Example: https://example.cherwellondemand.com/CherwellAPI").create();

    /**
     * Username and password map onto the framework's standard repository fields, and both are
     * required.
     */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required().create();

    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required().create();

	/**
	 * Required custom field stored under the identity client_id; unlike the credentials, it is not
	 * mapped to a standard repository field.
	 */
	public static final Field<String> CLIENT_ID =
			Fields.newStringField().identity("client_id").label("API Client ID").description(
					"The API client key for the client making the token request.").required().create();

	/**
	 * Optional, since no required() call is made; the description states the fallback used when it
	 * is left empty.
	 */
	public static final Field<URI> ARTIFACT_LOCATION =
		Fields.newUriField().identity("artifact_location").label("Artifact Location").description(
				"The base URL for the browser client. If no URL is provided, the default http://server/CherwellClient will be used.").create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
