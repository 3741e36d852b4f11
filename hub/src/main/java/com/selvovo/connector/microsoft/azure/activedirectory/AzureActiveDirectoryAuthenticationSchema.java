/*
 * Declares the four required settings that the certificate-based Azure AD login reads when it
 * requests a token. AzureActiveDirectoryPerformAuthentication reads each one through
 * getAttributeChecked, and the ROPC schema extends this class to add user credentials.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newUriField;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;

import java.net.URI;

public class AzureActiveDirectoryAuthenticationSchema extends DefineAuthenticationSchema {

	/**
	 * Only http and https URLs are accepted, and the value's string form is posted to directly.
	 */
	public final static Field<URI> AZURE_ACTIVE_DIRECTORY_OAUTH_2_TOKEN_ENDPOINT = newUriField()
			.identity("azure_ad_token_url")
			.label("Token location")
			.description("OAuth 2.0 token endpoint listed on Azure application endpoints")
			.urlWithSchemes("http", "https")
			.required()
			.create();

	/**
	 * Sent as the client_id form value.
	 */
	public final static Field<String> AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID = newStringField()
			.identity("client_id")
			.label("Client ID")
			.description("Application (client) ID listed on Azure application overview")
			.required()
			.create();

	public final static Field<String> AZURE_ACTIVE_DIRECTORY_SCOPE = newStringField()
			.identity("scope")
			.label("Scope")
			.description("Resource identifier of resource to be consumed affixed with .default suffix")
			.required()
			.create();

	/**
	 * Marked secret, unlike the other fields, and sent as the client_assertion form value.
	 */
	public final static Field<String> AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION = newStringField()
			.identity("client_assertion")
			.label("Client assertion")
			.description("Client assertion JWT created and signed with registered certificate")
			.secret()
			.required()
			.create();

}
