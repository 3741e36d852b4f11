/*
 * Adds the access token stored by AzureActiveDirectoryPerformAuthentication as the Authorization
 * header of each outgoing REST request, then passes the request to the base interceptor.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

public class AzureActiveDirectoryAuthenticationInterceptor extends RestCallInterceptor {

	@Inject
	private AuthenticationStateProvider stateProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		request.httpHeader("Authorization", getAccessToken());
		super.interceptRequest(request);
	}

	private String getAccessToken() {
		// The stored value already carries the "Bearer " prefix.
		return stateProvider.get().get(AzureActiveDirectoryPerformAuthentication.AZURE_ACTIVE_DIRECTORY_ACCESS_TOKEN);
	}

}
