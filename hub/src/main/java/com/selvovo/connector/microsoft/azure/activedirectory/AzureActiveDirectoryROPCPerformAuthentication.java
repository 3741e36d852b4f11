/*
 * Requests the Azure AD token with the password grant. It inherits the client setup, token checks
 * and state storage from AzureActiveDirectoryPerformAuthentication and replaces only the form
 * body.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_SCOPE;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryROPCAuthenticationSchema.PASSWORD;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryROPCAuthenticationSchema.USERNAME;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;

public class AzureActiveDirectoryROPCPerformAuthentication extends AzureActiveDirectoryPerformAuthentication {

	/**
	 * Replaces the parent's client_credentials grant type in the form body.
	 */
	public static final String AZURE_ACTIVE_DIRECTORY_APPLICATION_GRANT_TYPE_PASSWORD = "password";

	/**
	 * Sends the same client_id, scope and client assertion as the parent, but with grant_type
	 * "password" and the username and password read from the ROPC schema fields. Guava's builder
	 * rejects null values and duplicate keys here as well.
	 */
	@Override
	protected ImmutableMap<String, String> buildAccessTokenRequestPayload(ArtifactRepository repository) {
		final AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		return ImmutableMap.<String, String>builder()
				.put("client_id",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID))
				.put("scope",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_SCOPE))
				.put("client_assertion",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION))
				.put("client_assertion_type", AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION_TYPE)
				.put("grant_type", AZURE_ACTIVE_DIRECTORY_APPLICATION_GRANT_TYPE_PASSWORD)
				.put("username", authenticationSettings.getAttributeChecked(USERNAME))
				.put("password", authenticationSettings.getAttributeChecked(PASSWORD))
				.build();

	}

}
