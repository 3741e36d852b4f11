/*
 * Registers the password-grant variant of Azure AD authentication under its own identifier and
 * label. It binds the ROPC schema and token request and reuses the same header interceptor.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class AzureActiveDirectoryROPCAuthenticator extends AbstractAuthenticator {

	protected AzureActiveDirectoryROPCAuthenticator() {
		super("com.selvovo.connector.microsoft.authentication.SharePointAzureActiveDirectoryROPCAuth",
				"Microsoft Azure Active Directory OAuth2 via Certificate (ROPC)");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(AzureActiveDirectoryROPCAuthenticationSchema.class);
		binder.bindAuthenticationTo(AzureActiveDirectoryROPCPerformAuthentication.class);
		// Reuse works because the ROPC token request inherits the same state key and "Bearer"
		// prefix.
		binder.bindInterceptorTo(AzureActiveDirectoryAuthenticationInterceptor.class);
	}

}
