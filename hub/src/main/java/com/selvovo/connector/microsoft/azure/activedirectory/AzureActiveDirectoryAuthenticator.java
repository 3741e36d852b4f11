/*
 * Registers the certificate-based Azure AD authentication under a fixed identifier and display
 * label, together with the schema, token request and header interceptor classes that make it up.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class AzureActiveDirectoryAuthenticator extends AbstractAuthenticator {

	protected AzureActiveDirectoryAuthenticator() {
		super("com.selvovo.connector.microsoft.sharepoint.authentication.SharePointAzureActiveDirectoryAuth",
				"Microsoft Azure Active Directory OAuth2 via Certificate");
	}

	/**
	 * The bound interceptor reads the token under the state key that the bound authentication
	 * class writes.
	 */
	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(AzureActiveDirectoryAuthenticationSchema.class);
		binder.bindAuthenticationTo(AzureActiveDirectoryPerformAuthentication.class);
		binder.bindInterceptorTo(AzureActiveDirectoryAuthenticationInterceptor.class);
	}

}
